/*
 * Shows a full-screen modal time picker whose 12- or 24-hour display follows the device setting,
 * and reports hour and minute through onTimeSelected when confirm is pressed. A single click
 * listener serves both buttons and tells them apart by view id; cancel only closes the window.
 * setTime presets the picker's hour and minute.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welrerio.wifi.R;

public abstract class TimePickerPopup extends BasePopup {
    private TimePicker timePicker;
    PopupWindow popup;

    public TimePickerPopup(Context context) {
        super(context);
        setContentLayout(R.layout.pop_picker_time);

        initViews();

    }

    private void initViews() {
        TextView cancelText = null;
        TextView confirmText = null;

        cancelText = (TextView) getContentView().findViewById(R.id.pop_picker_time_btnCancel);
        confirmText = (TextView) getContentView().findViewById(R.id.pop_picker_time_btnConfirm);

        timePicker = (TimePicker) getContentView().findViewById(R.id.pop_picker_time_TimePicker);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));

        // clickListener is a field initializer, which Java runs right after the superclass
        // constructor and before the rest of this constructor, so it is already set when initViews
        // runs here.
        confirmText.setOnClickListener(clickListener);
        cancelText.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pop_picker_time_btnConfirm) {
                dismiss();
                // TimePicker reports the hour as 0 to 23 whatever the display mode, so 3 PM
                // arrives as 15.
                onTimeSelected(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            } else if(v.getId() == R.id.pop_picker_time_btnCancel) {
                dismiss();
            }
        }
    };

    @Override
    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public void show(View anchor) {
        // Each call wraps the content view in a new full-screen window with a translucent black
        // backdrop.
        popup = new PopupWindow(getContentView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public abstract void onTimeSelected(int hour, int minute);

    public void setTime(int hour, int minute) {
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }
}
