/*
 * Connects FragmentNewMic's seven view fields to views of an inflated layout and later clears
 * them. The constructor looks up each id in source and casts it to the field's type, so the layout
 * must hold all seven ids with views of those classes. The binding keeps its target until unbind
 * nulls both its own reference and every field.
 */
package com.welrerio.wifi;

import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds FragmentNewMic's layout into its @BindView fields. unbind clears them and throws if
 * called twice.
 */
public class FragmentNewMic_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which marks the binding as spent.
     */
    private FragmentNewMic target;

    public FragmentNewMic_ViewBinding(FragmentNewMic target, View source) {
        this.target = target;

        // The quoted text names the field in the error raised when the view is missing or of
        // another class.
        target.glView = Utils.findRequiredViewAsType(source, R.id.gl_view, "field 'glView'", TextureView.class);
        target.seekBarCorrection = Utils.findRequiredViewAsType(source, R.id.seekBar_correction, "field 'seekBarCorrection'", SeekBar.class);
        target.tvNote = Utils.findRequiredViewAsType(source, R.id.tv_note, "field 'tvNote'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.buttonMusicMode = Utils.findRequiredViewAsType(source, R.id.button_music_mode, "field 'buttonMusicMode'", Button.class);
        target.tvUnable = Utils.findRequiredViewAsType(source, R.id.tv_unable, "field 'tvUnable'", TextView.class);
        target.llUnable = Utils.findRequiredViewAsType(source, R.id.ll_unable, "field 'llUnable'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the reference is cleared before the fields are
        // nulled, so any later call meets the null check.
        FragmentNewMic target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment holds no references into the old view hierarchy, and the fields
        // must be bound again before use.
        target.glView = null;
        target.seekBarCorrection = null;
        target.tvNote = null;
        target.recyclerView = null;
        target.buttonMusicMode = null;
        target.tvUnable = null;
        target.llUnable = null;
    }
}
