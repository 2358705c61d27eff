/*
 * Shows a full-screen modal date picker that cannot go earlier than the moment the popup was
 * built, and hands the picked date to a subclass through onDateSelected when confirm is pressed.
 * Cancel only closes the window and reports nothing. dismiss has an effect only after show has
 * created the window.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.welrerio.wifi.R;

import java.util.Calendar;

public abstract class DatePickerPopup extends BasePopup {
    private DatePicker datePicker;
    private PopupWindow popup;

    public DatePickerPopup(Context context) {
        super(context);
        setContentLayout(R.layout.pop_picker_date);

        initViews();

    }

    private void initViews() {
        View cancelText = null;
        View confirmText = null;

        datePicker = (DatePicker) getContentView().findViewById(R.id.pop_picker_time_DatePicker);
        // The minimum is taken once at construction, so a popup kept around keeps that earlier
        // lower bound.
        datePicker.setMinDate(Calendar.getInstance().getTimeInMillis());

        confirmText = getContentView().findViewById(R.id.pop_picker_time_btnConfirm);
        cancelText = getContentView().findViewById(R.id.pop_picker_time_btnCancel);

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window closes before the callback; the month comes straight from DatePicker,
                // which counts January as 0.
                dismiss();
                onDateSelected(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public void show(View anchor) {
        // Each call builds a new window over the same content view with a translucent black
        // backdrop.
        popup = new PopupWindow(getContentView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }


    public abstract void onDateSelected(int year, int month, int dayOfMonth);
}
