/*
 * Hosts a feedback web page in a DWebView and supplies it with data gathered on the native side.
 * On create, the views and bridge are set up first. Next, the connected devices, current user,
 * session token, app version and Wi-Fi SSID are collected into one FeedbackAllInfo. Only then is
 * the page loaded, with the user name in its query string. sendInfoToJs pushes that object to the
 * page as JSON. Image uploads requested by the page go through FileChooserChromeClient, a system
 * chooser and onActivityResult, with the pending WebView callback kept in a field between those
 * calls.
 */
package com.welrerio.wifi.activity.Feedback;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Common.UserSessionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.R;
import com.welrerio.wifi.WebService.Models.FeedbackAllInfo;
import com.welrerio.wifi.WebService.Models.FeedbackDeviceInfo;

import java.util.ArrayList;

import wifi.scan.util.WifiSsidReader;
import wendu.dsbridge.DWebView;

public class FeedbackActivity extends ActivityBase {
    /**
     * Pending single-Uri callback; onActivityResult delivers it only when no multi-file callback
     * is waiting, then clears it.
     */
    private ValueCallback<Uri> singleFileCallback;
    DWebView webView;
    /**
     * Each fillFeedbackInfo call appends to this list without clearing it.
     */
    private ArrayList<BaseDeviceInfo> deviceList = new ArrayList<>();
    /**
     * Ends up referencing the entry built for the last device in the list.
     */
    private FeedbackDeviceInfo deviceInfo;
    private FeedbackAllInfo feedbackInfo = new FeedbackAllInfo();
    /**
     * Set when the page asks for files and cleared once a result, possibly null, has been handed
     * back.
     */
    private ValueCallback<Uri[]> multiFileCallback;

    /**
     * Builds the Uri array for the WebView. With two images chosen through multi-select and no
     * data string, the clip data gives an array of length 2. A cancelled or failed pick leaves
     * results null, which still completes the request.
     */
    @TargetApi(21)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10000 && this.multiFileCallback != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }
                // A single selected item takes precedence over the clip data
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            this.multiFileCallback.onReceiveValue(results);
            // Clearing afterwards lets the next file request store a fresh callback.
            this.multiFileCallback = null;
        }
    }

    private String getSsid() {
        return new WifiSsidReader(this).getCurrentSsid();
    }

    /**
     * Request code 10000 must match the checks in onActivityResult and handleFileChooserResult.
     */
    private void openFileChooser() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri result = null;
        super.onActivityResult(requestCode, resultCode, data);
        // When both callbacks are pending, the multi-file one wins, and the single callback is
        // left untouched.
        if (requestCode == 10000) {
            if (this.singleFileCallback != null || this.multiFileCallback != null) {
                if (!(data == null || resultCode != RESULT_OK)) {
                    result = data.getData();
                }
                if (this.multiFileCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else if (this.singleFileCallback != null) {
                    this.singleFileCallback.onReceiveValue(result);
                    this.singleFileCallback = null;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        fillFeedbackInfo();
        // The query string reads feedbackInfo.userName, so fillFeedbackInfo has to run before this
        // line.
        webView.loadUrl("https://assist.service.example:4473/feedback.html?userID=" + feedbackInfo.userName);
    }

    public void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.actionBar_title_feedback);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        webView = (DWebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // The bridge object is registered under a null namespace, and the chrome client is what
        // makes file inputs on the page open a chooser.
        webView.addJavascriptObject(new NativeBridge(), null);
        webView.setWebChromeClient(new FileChooserChromeClient());
        webView.setWebViewClient(new FeedbackWebViewClient(this));
    }

    public class FileChooserChromeClient extends WebChromeClient {
        public FileChooserChromeClient() {
        }

        @Override
        @TargetApi(21)
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is stored before the chooser starts so onActivityResult can find it;
            // returning true tells the WebView the app will answer it.
            FeedbackActivity.this.multiFileCallback = filePathCallback;
            FeedbackActivity.this.openFileChooser();
            return true;
        }
    }


    /**
     * Each device gets its own FeedbackDeviceInfo. Local is true only for OnLineLocal_Wifi and
     * remote only for OnLineRemoteOnly, so any other status gives false for both.
     */
    public void fillFeedbackInfo() {
        this.deviceList.addAll(ConnectionManager.getInstance().getDevices());
        for (BaseDeviceInfo device : this.deviceList) {
            this.deviceInfo = new FeedbackDeviceInfo();
            this.deviceInfo.setDeviceType(device.getDeviceType());
            this.deviceInfo.setDeviceName(device.getName());
            this.deviceInfo.setMacAddress(device.getMacAddress());
            this.deviceInfo.setVersionNum(device.getLedVersionNum());
            this.deviceInfo.setLocal(device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi);
            this.deviceInfo.setRemote(device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly);
            this.feedbackInfo.feedbackList.add(this.deviceInfo);
        }
        this.feedbackInfo.userName = UserSessionManager.getInstance().getCurrentUser().userName;
        this.feedbackInfo.token = UserSessionManager.getInstance().getToken();
        // A version name N and version code C give "N (Build C)".
        this.feedbackInfo.appVer = App.getInstance().getVersionName() + " (Build " + App.getInstance().getVersionCode() + ")";
        this.feedbackInfo.ssid = getSsid();
    }

    public void sendInfoToJs() {
        // The whole feedbackInfo is serialized into one JSON string and passed as the handler's
        // single argument; NativeToJsCallback receives the page's reply.
        webView.callHandler("nativeToJs", new Object[]{new Gson().toJson(feedbackInfo)}, new NativeToJsCallback(this));
    }
}
