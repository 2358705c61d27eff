/*
 * Connects a FragmentMusic2 instance to the views of its inflated layout and later disconnects it.
 * The constructor looks up each view by id through ViewFinder and assigns it to a field of the
 * target. For six clickable views it also sets a ClickListener that forwards the clicked view to
 * target.onClick, and keeps that view in a field of its own. unbind must run after the
 * constructor, and only once: it nulls the target's view fields and removes the six click
 * listeners, and a second call throws IllegalStateException.
 */
package com.welrerio.wifi;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import binding.ClickListener;
import binding.ViewFinder;

public class FragmentMusic2_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; a null value means the bindings were already
     * cleared.
     */
    private FragmentMusic2 target;
    /**
     * These six fields hold the views that got click listeners, so unbind can reach them to remove
     * the listeners even though the fragment has no field for three of them.
     */
    private View playStateView;
    private View playModelView;
    private View addMusicView;
    private View nextView;
    private View previousView;
    private View listView;

    public FragmentMusic2_ViewBinding(final FragmentMusic2 target, View view) {
        this.target = target;
        target.mRecyclerView = ViewFinder.findViewAsType(view, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.musicNameTextView = ViewFinder.findViewAsType(view, R.id.music_name, "field 'musicNameTextView'", TextView.class);
        target.musicInstructionTextView = ViewFinder.findViewAsType(view, R.id.tv_music_instruction, "field 'musicInstructionTextView'", TextView.class);
        // The view is found once, cast for the field, and reused for the listener, so the field
        // and the listener refer to the same view.
        View playState = ViewFinder.findView(view, R.id.btn_music_state, "field 'playStateButton' and method 'onClick'");
        target.playStateButton = ViewFinder.castView(playState, R.id.btn_music_state, "field 'playStateButton'", ImageView.class);
        this.playStateView = playState;
        // Every listener in this constructor calls the same target.onClick with the clicked view,
        // so the fragment has to tell the buttons apart by that view.
        playState.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view2) {
                target.onClick(view2);
            }
        });
        View playModel = ViewFinder.findView(view, R.id.btn_music_play_model, "field 'playModelImageView' and method 'onClick'");
        target.playModelImageView = ViewFinder.castView(playModel, R.id.btn_music_play_model, "field 'playModelImageView'", ImageView.class);
        this.playModelView = playModel;
        playModel.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view2) {
                target.onClick(view2);
            }
        });
        target.mSeekBar = ViewFinder.findViewAsType(view, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
        target.maxTimeTextView = ViewFinder.findViewAsType(view, R.id.maxTime, "field 'maxTimeTextView'", TextView.class);
        target.currentTimeTextView = ViewFinder.findViewAsType(view, R.id.currentTime, "field 'currentTimeTextView'", TextView.class);
        target.musicStyleButton = ViewFinder.findViewAsType(view, R.id.button, "field 'musicStyleButton'", Button.class);
        target.musicModeButton = ViewFinder.findViewAsType(view, R.id.button_music_mode, "field 'musicModeButton'", Button.class);
        // controlRootView is stored as a plain View, with no cast to a narrower type.
        target.controlRootView = ViewFinder.findView(view, R.id.music_control_parent, "field 'controlRootView'");
        View addMusic = ViewFinder.findView(view, R.id.btn_add_music, "field 'addMusicButton' and method 'onClick'");
        target.addMusicButton = ViewFinder.castView(addMusic, R.id.btn_add_music, "field 'addMusicButton'", Button.class);
        this.addMusicView = addMusic;
        addMusic.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view2) {
                target.onClick(view2);
            }
        });
        target.tvUnable = ViewFinder.findViewAsType(view, R.id.tv_unable, "field 'tvUnable'", TextView.class);
        target.llUnable = ViewFinder.findViewAsType(view, R.id.ll_unable, "field 'llUnable'", LinearLayout.class);
        // next, previous and list get only a listener; the target has no field for them, so only
        // this binding keeps a reference to them.
        View next = ViewFinder.findView(view, R.id.btn_music_next, "method 'onClick'");
        this.nextView = next;
        next.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view2) {
                target.onClick(view2);
            }
        });
        View previous = ViewFinder.findView(view, R.id.btn_music_previous, "method 'onClick'");
        this.previousView = previous;
        previous.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view2) {
                target.onClick(view2);
            }
        });
        View list = ViewFinder.findView(view, R.id.btn_music_list, "method 'onClick'");
        this.listView = list;
        list.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view2) {
                target.onClick(view2);
            }
        });
    }

    @Override
    public void unbind() {
        FragmentMusic2 fragmentMusic2 = this.target;
        // A second unbind fails here instead of nulling fields that are already null.
        if (fragmentMusic2 == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means any later call stops at the check above.
        this.target = null;
        fragmentMusic2.mRecyclerView = null;
        fragmentMusic2.musicNameTextView = null;
        fragmentMusic2.musicInstructionTextView = null;
        fragmentMusic2.playStateButton = null;
        fragmentMusic2.playModelImageView = null;
        fragmentMusic2.mSeekBar = null;
        fragmentMusic2.maxTimeTextView = null;
        fragmentMusic2.currentTimeTextView = null;
        fragmentMusic2.musicStyleButton = null;
        fragmentMusic2.musicModeButton = null;
        fragmentMusic2.controlRootView = null;
        fragmentMusic2.addMusicButton = null;
        fragmentMusic2.tvUnable = null;
        fragmentMusic2.llUnable = null;
        // Listeners are removed as well as fields nulled, since a listener left on a view would
        // still call onClick on the fragment after unbinding.
        this.playStateView.setOnClickListener(null);
        this.playStateView = null;
        this.playModelView.setOnClickListener(null);
        this.playModelView = null;
        this.addMusicView.setOnClickListener(null);
        this.addMusicView = null;
        this.nextView.setOnClickListener(null);
        this.nextView = null;
        this.previousView.setOnClickListener(null);
        this.previousView = null;
        this.listView.setOnClickListener(null);
        this.listView = null;
    }
}
