/*
 * Full-screen dimmed popup for choosing, per channel, one of three power states (always on, always
 * off, keep) for up to four channels. The constructor stores the channel mode before bindViews,
 * which hides every row past the first one or two channels for modes 1 and 2. setElectrifyStates
 * preselects radio buttons from a channel-indexed array. Confirm reads all four radio groups back
 * into a new array keyed 1 to 4, closes the popup and hands the array to onElectrifyConfirm.
 * Cancel only closes.
 */
package app.ui;

import static com.welrerio.wifi.ActivitySettingSwitch.ElectrifyState.STATE_ALWAYS_OFF;
import static com.welrerio.wifi.ActivitySettingSwitch.ElectrifyState.STATE_AlWAYS_ON;
import static com.welrerio.wifi.ActivitySettingSwitch.ElectrifyState.STATE_KEEP;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welrerio.wifi.ActivitySettingSwitch.ElectrifyState;
import com.welrerio.wifi.R;

public abstract class ElectrifyPopup extends BasePopup {

    private LinearLayout channel1Layout;

    private LinearLayout channel2Layout;

    private LinearLayout channel3Layout;

    private LinearLayout channel4Layout;

    private RadioGroup channel1Group;

    private RadioGroup channel2Group;

    private RadioGroup channel3Group;

    private RadioGroup channel4Group;

    /**
     * Mode 1 shows only channel 1 and mode 2 shows channels 1 and 2; any other value leaves all
     * four rows visible.
     */
    int mode = 0;

    public ElectrifyPopup(Context context, int mode) {
        super(context);
        this.mode = mode;
        setContentView(R.layout.pop_switch_electrify_setting);
        bindViews();
    }

    /**
     * Keys 1 to 4 are looked up. A channel with no entry, or with a state other than the three
     * handled, leaves its radio group untouched. Because the buttons sit in RadioGroups, checking
     * one button unchecks its siblings.
     */
    public void setElectrifyStates(SparseArray<ElectrifyState> electrifyStates) {
        if (electrifyStates == null) return;

        // Three lookup tables translate a channel number into the id of that channel's on, off or
        // keep button.
        SparseIntArray onRadio = new SparseIntArray();
        onRadio.put(1, R.id.rb_channel1_on);
        onRadio.put(2, R.id.rb_channel2_on);
        onRadio.put(3, R.id.rb_channel3_on);
        onRadio.put(4, R.id.rb_channel4_on);

        SparseIntArray offRadio = new SparseIntArray();
        offRadio.put(1, R.id.rb_channel1_off);
        offRadio.put(2, R.id.rb_channel2_off);
        offRadio.put(3, R.id.rb_channel3_off);
        offRadio.put(4, R.id.rb_channel4_off);

        SparseIntArray keepRadio = new SparseIntArray();
        keepRadio.put(1, R.id.rb_channel1_keep);
        keepRadio.put(2, R.id.rb_channel2_keep);
        keepRadio.put(3, R.id.rb_channel3_keep);
        keepRadio.put(4, R.id.rb_channel4_keep);

        // i runs from 1 to 4 inclusive, matching the channel keys used both here and by Confirm.
        for (int i = 1; i < 5; i++) {
            ElectrifyState electrifyState = electrifyStates.get(i);
            if (electrifyState == STATE_AlWAYS_ON) {
                ((RadioButton)getContentView().findViewById(onRadio.get(i))).setChecked(true);
            }
            if (electrifyState == STATE_ALWAYS_OFF) {
                ((RadioButton)getContentView().findViewById(offRadio.get(i))).setChecked(true);
            }
            if (electrifyState == STATE_KEEP) {
                ((RadioButton)getContentView().findViewById(keepRadio.get(i))).setChecked(true);
            }
        }

    }

    /**
     * Package-visible and null until show runs, so dismiss does nothing before the first show.
     */
    PopupWindow popupWindow;

    private void bindViews() {
        channel1Layout = (LinearLayout) getContentView().findViewById(R.id.ll_channel1);
        channel2Layout = (LinearLayout) getContentView().findViewById(R.id.ll_channel2);
        channel3Layout = (LinearLayout) getContentView().findViewById(R.id.ll_channel3);
        channel4Layout = (LinearLayout) getContentView().findViewById(R.id.ll_channel4);

        channel1Group = (RadioGroup) getContentView().findViewById(R.id.rg_channel1);
        channel2Group = (RadioGroup) getContentView().findViewById(R.id.rg_channel2);
        channel3Group = (RadioGroup) getContentView().findViewById(R.id.rg_channel3);
        channel4Group = (RadioGroup) getContentView().findViewById(R.id.rg_channel4);


        if (mode == 2) { // 双通道
            channel3Layout.setVisibility(View.GONE);
            channel4Layout.setVisibility(View.GONE);
        }

        if (mode == 1) { // 单通道
            channel2Layout.setVisibility(View.GONE);
            channel3Layout.setVisibility(View.GONE);
            channel4Layout.setVisibility(View.GONE);
        }

        getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnConfirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // These defaults apply when a group has no checked button, in which case
                // getCheckedRadioButtonId returns -1. Channel 1 then falls back to always on, and
                // channels 2 to 4 fall back to keep.
                ElectrifyState channel1State = STATE_AlWAYS_ON;
                ElectrifyState channel2State = STATE_KEEP;
                ElectrifyState channel3State = STATE_KEEP;
                ElectrifyState channel4State = STATE_KEEP;


                // Channel 1 has no case for its on button, so checking it, or checking nothing,
                // leaves the always-on default.
                switch (channel1Group.getCheckedRadioButtonId()) {

                    case R.id.rb_channel1_off:
                        channel1State = STATE_ALWAYS_OFF;
                        break;
                    case R.id.rb_channel1_keep:
                        channel1State = STATE_KEEP;
                        break;

                }

                switch (channel2Group.getCheckedRadioButtonId()) {
                    case R.id.rb_channel2_on:
                        channel2State = STATE_AlWAYS_ON;
                        break;
                    case R.id.rb_channel2_off:
                        channel2State = STATE_ALWAYS_OFF;
                        break;
                    case R.id.rb_channel2_keep:
                        channel2State = STATE_KEEP;
                        break;
                }

                switch (channel3Group.getCheckedRadioButtonId()) {
                    case R.id.rb_channel3_on:
                        channel3State = STATE_AlWAYS_ON;
                        break;
                    case R.id.rb_channel3_off:
                        channel3State = STATE_ALWAYS_OFF;
                        break;
                    case R.id.rb_channel3_keep:
                        channel3State = STATE_KEEP;
                        break;
                }

                switch (channel4Group.getCheckedRadioButtonId()) {
                    case R.id.rb_channel4_on:
                        channel4State = STATE_AlWAYS_ON;
                        break;
                    case R.id.rb_channel4_off:
                        channel4State = STATE_ALWAYS_OFF;
                        break;
                    case R.id.rb_channel4_keep:
                        channel4State = STATE_KEEP;
                        break;
                }

                // All four channels are reported even when the mode hides some rows; a hidden
                // group contributes its preset or default state.
                SparseArray<ElectrifyState> list = new SparseArray<>();
                list.put(1, channel1State);
                list.put(2, channel2State);
                list.put(3, channel3State);
                list.put(4, channel4State);

                // The popup is closed before the callback, so the subclass works with it already
                // gone.
                dismiss();
                onElectrifyConfirm(list);

            }
        });

        getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public abstract void onElectrifyConfirm(SparseArray<ElectrifyState> items);

    @Override
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void show(View relativeView) {
        // Every show makes a new window over the same content view, so the checked radio buttons
        // persist from one showing to the next.
        popupWindow = new PopupWindow(getContentView(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.showAtLocation(relativeView, Gravity.CENTER, 0, 0);

    }
}
