package com.welrerio.wifi.activity.Feedback;

import android.view.View;

/** The toolbar's back arrow: closes the feedback page. */
public class NavigationClickListener implements View.OnClickListener {
    private final FeedbackActivity activity;

    public NavigationClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
