/*
 * A modal loading dialog in the LoadingDialog style, with an optional message label and an image
 * spun by an animation that starts whenever its window gains focus.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.wifi.R;

public class LoadingDialog extends Dialog {
	private Context context;

	public LoadingDialog(Context context) 
	{
		super(context, R.style.LoadingDialog);
		this.context = context;
		this.setContentView(R.layout.dialog_loading);
		
		initExtras();
	}
	
	private void initExtras()
	{
		
	}

	public void setMessage(CharSequence message) 
	{
		TextView tv = (TextView) findViewById(R.id.tvText);
		
		// A null or empty message hides the label with GONE, so it takes no space.
		if (message != null && message.length() > 0) 
		{
			tv.setVisibility(View.VISIBLE);
			tv.setText(message);
			tv.invalidate();
		}
		else
		{
			tv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// On loss of focus the running animation is left alone; each time focus returns, a fresh
		// animation is loaded and started.
		if (!hasFocus)
			return;
		

		ImageView ivProgress = (ImageView) findViewById(R.id.ivProgress);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_progress_anim);
		ivProgress.startAnimation(anim);
	}
}
