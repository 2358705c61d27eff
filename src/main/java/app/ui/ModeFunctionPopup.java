/*
 * Shows a popup listing ListValueItem choices, with optional light and speed sliders, and hands
 * the chosen item and a speed factor to the subclass through onConfirm. A constructor sets the
 * content layout and then calls initViews, which looks up the views, wires the listeners and
 * checks the first item. Tapping a row moves the single checked flag to that item and redraws the
 * list. Confirm closes the window, writes the light slider's progress into the selected item, and
 * calls onConfirm. Each show builds a new PopupWindow, and dismiss closes the most recent one.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.R;

import java.util.ArrayList;
import java.util.Iterator;

import adapter.ValueListAdapter;

/**
 * 功能模式选择弹窗。
 * 用于展示可选项列表，并提供速度和亮度控制。
 */
public abstract class ModeFunctionPopup extends BasePopup {

    //region 成员字段
    private PopupWindow popupWindow;
    /**
     * Kept when the constructor gets null, so initViews sees size 0 and leaves selectedItem null.
     * A non-null list is the caller's own object, and its items' checked flags are changed in
     * place.
     */
    private ArrayList<ListValueItem> items = new ArrayList<>();
    private SeekBar speedSeekBar;
    private TextView speedValueText;
    /**
     * Null until initViews checks the first item or the user taps a row.
     */
    private ListValueItem selectedItem;
    private ValueListAdapter itemAdapter;
    /**
     * Passed to ValueListAdapter. The two-argument constructor never sets it, so there it stays
     * false.
     */
    private boolean selectable;
    private LinearLayout lightLayout;
    private LinearLayout speedLayout;
    private TextView lightText;
    private SeekBar lightSeekBar;
    //endregion

    //region 回调定义
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pop_mode_seletor_function_btnConfirm) {
                dismiss();
                // An empty list has no item to confirm.
                if (selectedItem == null) return;
                // dismiss has already run, so the window closes even when the list is empty. Speed
                // is a fraction of the progress; for example, 75 becomes 0.75f. Brightness is
                // stored as the raw progress, with no division.
                float speedFactor = speedSeekBar.getProgress() / 100f;
                selectedItem.brightness = lightSeekBar.getProgress();
                onConfirm(selectedItem, speedFactor);
            } else if (v.getId() == R.id.pop_mode_seletor_function_btnCancel) {
                dismiss();
            }
        }
    };

    //endregion

    //region 构造方法
    public ModeFunctionPopup(Context context, ArrayList<ListValueItem> items, boolean lightVisible, boolean speedVisible, boolean selectable) {
        super(context);
        if (items != null) {
            this.items = items;
        }

        this.selectable = selectable;
        // Must come before initViews, which finds every view through getContentView, and the
        // visibility calls below use the fields that initViews fills.
        this.setContentLayout(R.layout.pop_mode_seletor_function);
        this.initViews();
        if (lightVisible) {
            this.lightLayout.setVisibility(View.VISIBLE);
            this.lightSeekBar.setVisibility(View.VISIBLE);
        } else {
            this.lightLayout.setVisibility(View.GONE);
            this.lightSeekBar.setVisibility(View.GONE);
        }

        if (speedVisible) {
            this.speedLayout.setVisibility(View.VISIBLE);
            this.speedSeekBar.setVisibility(View.VISIBLE);
        } else {
            this.speedLayout.setVisibility(View.GONE);
            this.speedSeekBar.setVisibility(View.GONE);
        }

    }

    /**
     * Leaves selectable false and does not touch the speed row, so that row keeps the visibility
     * set in the layout.
     */
    public ModeFunctionPopup(Context context, ArrayList<ListValueItem> items, boolean lightVisible) {
        super(context);
        if (items != null) {
            this.items = items;
        }

        this.setContentLayout(R.layout.pop_mode_seletor_function);
        this.initViews();
        int visibility;
        if (lightVisible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        this.lightLayout.setVisibility(visibility);
        this.lightSeekBar.setVisibility(visibility);
    }
    //endregion

    //region 交互事件处理
    private void initViews() {
        ListView listView = (ListView) this.getContentView().findViewById(R.id.pop_mode_seletor_function_listView);
        this.speedSeekBar = (SeekBar) this.getContentView().findViewById(R.id.pop_mode_seletor_function_seekBarSpeed);
        this.speedValueText = (TextView) this.getContentView().findViewById(R.id.pop_mode_seletor_function_tvSpeedValue);
        this.lightLayout = (LinearLayout) this.getContentView().findViewById(R.id.ll_light);
        this.speedLayout = (LinearLayout) this.getContentView().findViewById(R.id.ll_speed);
        this.lightText = (TextView) this.getContentView().findViewById(R.id.tv_light);
        this.lightSeekBar = (SeekBar) this.getContentView().findViewById(R.id.sb_light);
        TextView cancelBtn = (TextView) this.getContentView().findViewById(R.id.pop_mode_seletor_function_btnCancel);
        TextView confirmBtn = (TextView) this.getContentView().findViewById(R.id.pop_mode_seletor_function_btnConfirm);
        confirmBtn.setOnClickListener(this.clickListener);
        cancelBtn.setOnClickListener(this.clickListener);
        this.speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs on programmatic progress changes, so the label follows any
                // setProgress.
                ModeFunctionPopup.this.speedValueText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ModeFunctionPopup.this.lightText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Checking the first item up front means Confirm without a tap returns items[0]. The flag
        // is set before the adapter is built, so the first draw already shows it.
        if (this.items.size() > 0) {
            this.selectedItem = this.items.get(0);
            this.selectedItem.setChecked(true);
        }

        this.itemAdapter = new ValueListAdapter(this.getContext(), this.items, this.selectable);
        listView.setAdapter(this.itemAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            onItemSelected(parent, view, position, id);
        });
    }

    /**
     * Clears every item's flag and then checks the tapped one, so one item at most is checked.
     * position indexes this.items, the same list the adapter was given.
     */
    private void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Iterator<ListValueItem> iter = this.items.iterator();
        while (iter.hasNext()) {
            ListValueItem item = iter.next();
            item.setChecked(false);
        }

        this.selectedItem = this.items.get(position);
        this.selectedItem.setChecked(true);
        this.itemAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the item with brightness already set, and the speed progress divided by 100.
     */
    public abstract void onConfirm(ListValueItem item, float speed);
    //endregion

    //region 窗口展示
    @Override
    public void dismiss() {
        // popupWindow stays null until the first show, so an earlier dismiss does nothing.
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    @Override
    public void show(View anchor) {
        // A new window is built on each show, MATCH_PARENT both ways, so the dim backdrop (alpha
        // 200 of 255) covers the screen.
        this.popupWindow = new PopupWindow(this.getContentView(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Centred with zero offset. The anchor only supplies the window to attach to.
        this.popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
    //endregion

}
