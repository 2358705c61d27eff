/*
 * Full-screen dimmed popup holding one switch and a confirm button; confirming closes it and
 * reports the switch state to the subclass through onSwitchChanged. The switch is preset on each
 * show, and plain show presets it to on.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.all.view.SwitchButton;
import com.welrerio.wifi.R;

public abstract class CctAblePopup extends BasePopup {

    private TextView confirmButton;
    private SwitchButton switchButton;
    private PopupWindow popupWindow;

    public abstract void onSwitchChanged(boolean checked);

    public CctAblePopup(Context context) {
        super(context);
        setContentView(R.layout.pop_cct_able);
        bindViews();
    }

    private void bindViews() {
        switchButton = (SwitchButton) getContentView().findViewById(R.id.sb_cct);
        confirmButton = (TextView) getContentView().findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
    }

    /**
     * Closes before reporting, so the subclass callback runs with the popup already dismissed. The
     * value read is whatever the user left the switch at.
     */
    private void onConfirmClick(View v) {
        dismiss();
        onSwitchChanged(switchButton.isChecked());
    }

    public void showWithState(View view, boolean isChecked) {
        popupWindow = new PopupWindow(getContentView(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The switch is set before the window appears, so the popup opens showing the given state.
        switchButton.setChecked(isChecked);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void show(View view) {
        // Plain show assumes the enabled state; a caller that knows the current setting should use
        // showWithState instead.
        showWithState(view, true);
    }
}
