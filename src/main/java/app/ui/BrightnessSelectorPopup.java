/*
 * Shows a full-screen dimmed popup with one brightness slider, a percentage label and
 * confirm/cancel buttons, and gives the subclass the slider value through onBrightnessConfirmed
 * only when confirm is pressed. The listeners are instance fields, so they already exist when the
 * constructor body runs bindViews after setLayout and attaches them. popupWindow stays null until
 * show runs, and dismiss checks for that.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrerio.wifi.R;

public abstract class BrightnessSelectorPopup extends BasePopup {
	PopupWindow popupWindow;
	SeekBar lightSeekBar;
	TextView lightValueText;
	
	public BrightnessSelectorPopup(Context context) {
		super(context);
		
		setLayout(R.layout.pop_mode_seletor_brightness);
		
		bindViews();
	}
	
	private void bindViews()
	{
		lightSeekBar = (SeekBar)getContentView().findViewById(R.id.pop_mode_seletor_brightness_seekBarLight);
		
		lightValueText = (TextView)getContentView().findViewById(R.id.pop_mode_seletor_brightness_tvLightValue);
		
		TextView cancelButton = (TextView)getContentView().findViewById(R.id.pop_mode_seletor_brightness_btnCancel);
		TextView confirmButton = (TextView)getContentView().findViewById(R.id.pop_mode_seletor_brightness_btnConfirm);
		
		confirmButton.setOnClickListener(buttonListener);
		cancelButton.setOnClickListener(buttonListener);
		
		lightSeekBar.setOnSeekBarChangeListener(seekBarListener);
		
	}
	
	View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.pop_mode_seletor_brightness_btnConfirm)
			{
				dismiss();
				// Dismisses before the callback, and passes the raw slider progress rather than
				// the percentage shown in the label.
				onBrightnessConfirmed(lightSeekBar.getProgress());
			}
			else if (v.getId() == R.id.pop_mode_seletor_brightness_btnCancel)
			{
				dismiss();
			}
		}
	};
	
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress runs 0..255, shown as a percentage
			int brightness = Math.round(progress * 100f / 255);
			// For example, progress 128 gives round(12800 / 255) = round(50.2) = 50, shown as
			// "50%", and 255 shows "100%".
			lightValueText.setText(String.valueOf(brightness) + "%");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		
		}
		
	};
	
	
	@Override
	public void dismiss()
	{
		// Before show has built the window there is nothing to close, so dismiss does nothing.
		if (popupWindow != null) 
			popupWindow.dismiss();
	}
	
	@Override
	public void show(View parent)
	{
		// A new window is built on every call; it fills the screen and takes focus, and the
		// translucent black background dims what lies beneath.
		popupWindow = new PopupWindow(getContentView(), 
	               WindowManager.LayoutParams.MATCH_PARENT,
	               WindowManager.LayoutParams.MATCH_PARENT, true);
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
	    popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	public abstract void onBrightnessConfirmed(int brightness);
}
