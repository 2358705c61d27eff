/*
 * Shows an AlertDialog listing the music found by MusicLoader, with a check box per row plus
 * select-all and invert controls, and reports the checked items to a MusicSelectListener. The
 * constructor wires the views first and then loads on a background thread. If restoreSelected is
 * set, that thread marks the entries whose URLs match the current user's saved JSON list, and then
 * posts to the main handler to hide the scan view and fill the list. Selection lives only in each
 * Music's selected flag. Row check boxes, the bulk controls and getSelectedMusics all read and
 * write that flag on the same objects.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Model.PreventConfusionModels.Music;
import com.welrerio.wifi.R;

import media.MusicLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.JsonParser;

import settings.AppSettings;

/**
 * 音乐列表选择对话框。
 * 加载音乐列表并允许用户选择。
 */
public class MusicListDialog extends AlertDialog implements DialogInterface.OnClickListener {

    //region 成员字段
    ListView listView;
    /**
     * Visible while loading. showMusics hides it and shows the list.
     */
    private LinearLayout scanLayout;
    MusicAdapter adapter;
    private CheckBox selectAllBox, reverseBox;
    /**
     * The same object is handed to MusicAdapter, so items appended here appear once
     * notifyDataSetChanged is called. It is filled only on the main thread.
     */
    ArrayList<Music> musics = new ArrayList();
    MusicSelectListener listener;
    private boolean restoreSelected;
    //endregion

    //region 构造与初始化
    public MusicListDialog(Context context, MusicSelectListener listener, boolean restoreSelected) {
        super(context);
        this.restoreSelected = restoreSelected;
        this.listener = listener;
        // The adapter must exist before loading starts, because the posted result calls
        // notifyDataSetChanged on it.
        this.initView(context);
        this.startLoading();
    }

    private void startLoading() {
        (new Thread(() -> {
            loadMusics();
        })).start();
    }

    /**
     * mode uses the codes documented on updateSelection. The work runs on the main thread (the
     * caller's click), which also fills the list and draws it.
     */
    private void applySelection(int mode) {
        updateSelection(mode);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the AlertDialog takes the view through setView.
        View root = inflater.inflate(R.layout.dialog_music_list, null);
        this.setView(root);
        this.listView = (ListView) root.findViewById(R.id.dialog_music_list_lstView);
        this.scanLayout = (LinearLayout) root.findViewById(R.id.dialog_music_list_layout_scan);
        this.selectAllBox = (CheckBox) root.findViewById(R.id.dialog_music__list_checkBoxAll);
        this.reverseBox = (CheckBox) root.findViewById(R.id.dialog_music__list_checkBoxReverse);
        this.adapter = new MusicAdapter(this.getContext(), this.musics);
        this.listView.setAdapter(this.adapter);
        this.reverseBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a click the invert box ends up checked and select-all unchecked, and every
                // item's flag is flipped.
                reverseBox.setChecked(true);
                if (musics != null) {
                    selectAllBox.setChecked(false);
                    applySelection(0);
                }

            }
        });
        this.selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The select-all box has already toggled, so its new state picks mode 1 (all) or
                // mode 2 (none).
                reverseBox.setChecked(false);
                if (musics != null) {
                    if (selectAllBox.isChecked()) {
                        applySelection(1);
                    } else {
                        applySelection(2);
                    }

                }
            }
        });
        root.findViewById(R.id.dialog_music_list_Confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is read after dismiss. A null listener just closes the dialog.
                MusicListDialog.this.dismiss();
                if (MusicListDialog.this.listener != null) {
                    MusicListDialog.this.listener.onMusicsChosen(MusicListDialog.this.adapter.getSelectedMusics());
                }

            }
        });
        root.findViewById(R.id.dialog_music_list_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicListDialog.this.dismiss();
            }
        });
    }

    /**
     * addAll appends rather than replaces. The constructor starts one load per dialog, so the list
     * is filled once.
     */
    private void showMusics(ArrayList<Music> loaded) {
        this.scanLayout.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
        this.musics.addAll(loaded);
        this.adapter.notifyDataSetChanged();
    }

    private void loadMusics() {
        // Runs on the worker thread started in the constructor.
        ArrayList musicList = MusicLoader.getMusics(this.getContext());
        if (this.restoreSelected) {
            // 恢复当前用户已保存的选择
            String savedJson = AppSettings.getInstance().getString("MusicUser=" + ConnectionManager.getCurrent().getUserUniId(), "");
            List savedMusics = new ArrayList();
            if (!TextUtils.isEmpty(savedJson)) {
                savedMusics.addAll(Arrays.asList(JsonParser.instance().fromJson(savedJson, Music[].class)));
            }

            Iterator savedIter = savedMusics.iterator();

            // For each saved entry, the loaded list is scanned for the first equal URL, which is
            // marked selected. For example, saved {a, c} and loaded [a, b, c] leave a and c
            // checked. The outer loop ends only through break savedLoop, when the saved entries
            // run out.
            savedLoop:
            while (true) {
                while (true) {
                    if (!savedIter.hasNext()) {
                        break savedLoop;
                    }

                    Music saved = (Music) savedIter.next();
                    Iterator iter = musicList.iterator();

                    while (iter.hasNext()) {
                        Music music = (Music) iter.next();
                        if (music.getUrl().equals(saved.getUrl())) {
                            music.setSelected(true);
                            break;
                        }
                    }
                }
            }
        }

        // Flags are set before posting, so rows are checked from the first draw. The post moves
        // the list and view changes onto the main thread.
        App.getMainHandler().post(() -> {
            showMusics(musicList);
        });
    }

    private void refreshList() {
        this.adapter.notifyDataSetChanged();
    }

    // type: 0 反选，1 全选，2 全不选
    private void updateSelection(int type) {
        // Runs on the main thread and changes flags in place. set stores back the same object. The
        // refresh is posted afterwards.
        ArrayList list = this.musics;

        // Any type other than 0, 1 or 2 leaves the flags unchanged but still schedules the
        // refresh.
        for (int i = 0; i < list.size(); ++i) {
            Music music = (Music) list.get(i);
            if (type == 0) {
                if (music.isSelected()) {
                    music.setSelected(false);
                } else {
                    music.setSelected(true);
                }
            } else if (type == 1) {
                music.setSelected(true);
            } else if (type == 2) {
                music.setSelected(false);
            }

            list.set(i, music);
        }

        App.getMainHandler().post(() -> {
            refreshList();
        });
    }
    //endregion

    //region 交互事件处理
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reports the same selection as the confirm view. This is the dialog-button path.
        this.listener.onMusicsChosen(this.adapter.getSelectedMusics());
    }
    //endregion

    //region 内部适配器
    public class MusicAdapter extends BaseAdapter {
        /**
         * The same list object as the dialog's musics, so both see appends and flag changes.
         */
        ArrayList<Music> musics;
        Context context;
        LayoutInflater inflater;

        public MusicAdapter(Context context, ArrayList<Music> musics) {
            this.musics = musics;
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns a new list holding the checked items in display order. An empty result means
         * nothing was checked.
         */
        public ArrayList<Music> getSelectedMusics() {
            ArrayList selected = new ArrayList();
            Iterator iter = this.musics.iterator();

            while (iter.hasNext()) {
                Music music = (Music) iter.next();
                if (music.isSelected()) {
                    selected.add(music);
                }
            }

            return selected;
        }

        /**
         * Minutes and seconds; minutes go past 60, so 3,725,000 ms (62 min 5 s) shows as "62:05".
         */
        public String formatTime(int millis) {
            int seconds = millis / 1000;
            int minutes = seconds / 60;
            seconds %= 60;
            return String.format("%02d:%02d", minutes, seconds);
        }

        @Override
        public int getCount() {
            return this.musics.size();
        }

        @Override
        public Object getItem(int position) {
            return this.musics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row's
            // listener is bound only to its own Music.
            View holder = this.inflater.inflate(R.layout.list_item_music, null);
            TextView name = (TextView) holder.findViewById(R.id.uc_music_item_tvMusic_item_name);
            TextView singer = (TextView) holder.findViewById(R.id.uc_music_item_tvMmusic_item_singer);
            TextView time = (TextView) holder.findViewById(R.id.uc_music_item_tvMusic_item_time);
            CheckBox check = (CheckBox) holder.findViewById(R.id.uc_music_item_checkBox1);
            Music music = (Music) this.musics.get(position);
            name.setText(music.getName());
            singer.setText(music.getSinger());
            // getTime is narrowed to int before formatting as minutes and seconds.
            time.setText(this.formatTime((int) music.getTime()));
            // The state is set before the listener is attached, so showing a row never writes to
            // the model.
            check.setChecked(music.isSelected());
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // Writes straight into the shared Music, so getSelectedMusics and the bulk
                    // controls see each tap without a refresh.
                    music.setSelected(isChecked);
                }
            });
            return holder;
        }
    }

    /**
     * Called with the checked items when the dialog is confirmed.
     */
    public interface MusicSelectListener {
        void onMusicsChosen(ArrayList<Music> musics);
    }
    //endregion
}
