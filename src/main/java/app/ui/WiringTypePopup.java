/*
 * Shows a full-screen dimmed popup with just a cancel and a confirm button, and reports the choice
 * to the subclass through onCancel or onConfirm. Each button first closes the window if show has
 * built it and then calls its callback. The callback therefore runs even if the popup was never
 * shown.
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

import com.welrerio.wifi.R;

public abstract class WiringTypePopup extends BasePopup {
	PopupWindow popupWindow;
	private Context context;

	public WiringTypePopup(Context context)
	{
		super(context);
		
		this.context = context;
		
		setLayout(R.layout.pop_local_mode_alert);
		
		bindViews();
		
		initExtras();
	}
	
	private void initExtras()
	{
		
	}
	
	private void bindViews()
	{
		TextView cancelButton = (TextView)getContentView().findViewById(R.id.pop_wiring_type__btnCancel);
		TextView confirmButton = (TextView)getContentView().findViewById(R.id.pop_wiring_type__btnConfirm);
		
		cancelButton.setOnClickListener((v) -> onCancelClick(v));
		confirmButton.setOnClickListener((v)-> onConfirmClick(v));
	}
	
	private void onCancelClick(View v)
	{
		// popupWindow is null until show runs, and then the dismiss is skipped.
		if (popupWindow != null) 
			popupWindow.dismiss();
		
		onCancel();
	}
	
	private void onConfirmClick(View v)
	{
		if (popupWindow != null) 
			popupWindow.dismiss();
		
		onConfirm();
	}
	
	@Override
	public void show(View parent)
	{
		// A new focusable window sized to the screen is built on each call, with the translucent
		// black background dimming what lies beneath.
		popupWindow = new PopupWindow(getContentView(), 
	               WindowManager.LayoutParams.MATCH_PARENT,
	               WindowManager.LayoutParams.MATCH_PARENT, true);
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
	   
	    popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	public abstract void onCancel();
	public abstract void onConfirm();
}
