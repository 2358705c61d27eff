package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrerio.wifi.R;

import settings.AppSettings;

/**
 * Base of the app's popups: holds the context and the inflated content view; each subclass builds
 * its own PopupWindow from getContentView() in show(View).
 */
public abstract class BasePopup {
    protected PopupWindow popupWindow;
    private final Context context;
    private View contentView;

    public BasePopup(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public View getContentView() {
        return contentView;
    }

    protected void setContentLayout(int layoutResId) {
        contentView = LayoutInflater.from(context).inflate(layoutResId, null);
    }

    protected void setLayout(int layoutResId) {
        setContentLayout(layoutResId);
    }

    protected void setContentView(int layoutResId) {
        setContentLayout(layoutResId);
    }

    public abstract void show(View anchor);

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /** The text colour of the app theme kept in AppSettings "AppTheme" (2 dark, 3 light). */
    public static void applyTextStyle(Context context, TextView textView) {
        int theme = AppSettings.getInstance().getInt("AppTheme", 1);
        int color = theme == 2 ? R.color.dark_ContentTextColor1
                : theme == 3 ? R.color.light_ContentTextColor1 : R.color.ContentTextColor1;
        textView.setTextColor(context.getResources().getColor(color));
    }

    public static void applyTheme(Context context, TextView textView) {
        applyTextStyle(context, textView);
    }
}
