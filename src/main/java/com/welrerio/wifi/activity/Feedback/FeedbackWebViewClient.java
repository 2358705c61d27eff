package com.welrerio.wifi.activity.Feedback;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Once the feedback page has loaded, hands it the app, user, device and Wi-Fi info. */
public class FeedbackWebViewClient extends WebViewClient {
    private final FeedbackActivity activity;

    public FeedbackWebViewClient(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.sendInfoToJs();
    }
}
