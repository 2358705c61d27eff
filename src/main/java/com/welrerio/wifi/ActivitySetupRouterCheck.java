/*
 * Drives the setup step that joins the device to the home router and waits for it to answer on the
 * LAN. onCreate reads the device, the SSIDs, the MAC and the router password from the launching
 * intent, binds the views and calls startSetup. startSetup builds a SetupConnectToWiFiManager and
 * sends its progress to SetupResultListener. Given the device's host, queryRemoteStatus may first
 * fetch a status reply over TCP; onConnectSuccess then marks the device online, files the error
 * record in the background, and goToResultPage stores the router password and opens the matching
 * result screen. stopSetup detaches the previous engine before each start and on destroy.
 */
package com.welrerio.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tencent.bugly.crashreport.CrashReport;
import com.welrerio.wifi.COMM.SetupConnectToWiFiManager;
import app.timer.CommandBuilder;
import com.welrerio.wifi.Common.RouterPasswordStore;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.Type.Digital_Light_0xd1;
import com.welrerio.wifi.Model.WifiInfo;
import com.welrerio.wifi.bug.ConnectRemoteErrorBean;
import com.welrerio.wifi.bug.ErrorReporter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import lan.device.comm.report.DeviceReporter;
import net.ObservableHelper;
import settings.AppSettings;
import wifi.scan.util.WifiSsidReader;
import lan.device.comm.tcp.TcpClient;

public class ActivitySetupRouterCheck extends ActivityBase {

    private int authModeType;
    private String macId;
    /**
     * Router password from the intent; it goes to the setup engine and is saved under toSsid once
     * the device is reached.
     */
    String routerPassword;
    /**
     * Network the phone was on before setup; it is only passed on to the result screen.
     */
    private String fromSsid;
    private SetupConnectToWiFiManager setupWifiManager;
    BaseDeviceInfo deviceInfo;
    /**
     * Target router network: the engine joins the device to it, onActivityResult compares the
     * phone's SSID with it, and the password is stored under it.
     */
    String toSsid;
    ActivitySetupRouterCheck activity = this;
    /**
     * Diagnostic record from the intent; it may receive the device's raw query reply and is
     * reported after a successful connection.
     */
    ConnectRemoteErrorBean connectionError;

    TextView contentText2, contentText3, contentText4, hideText, helperText;
    ProgressBar progressBar;
    Button tryAgainButton, wifiSettingButton;


    /**
     * Applies one visibility value to each given view; with no views it does nothing.
     */
    private void setViewsVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    /**
     * AK001-ZJ21 模块先通过局域网查询设备信息并记录，再进入连接成功流程
     */
    final void queryRemoteStatus(String host) {
        String moduleName = this.deviceInfo.getModuleName();
        // Only names with the 'AK001-ZJ21' prefix and at least two more characters get the extra
        // query; a name that is exactly 'AK001-ZJ21' is 10 characters long, fails the length test
        // and goes straight to success.
        if (moduleName.startsWith("AK001-ZJ21") && moduleName.length() >= 12) {
            ObservableHelper.wrap(Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                TcpClient client = new TcpClient(host);
                client.setPort(5577);
                byte[] response;
                // The socket is closed in finally, so it is released even when sendAndReceive
                // throws; the exception then ends the observable with an error instead of a value.
                try {
                    response = client.sendAndReceive(CommandBuilder.buildQueryCommand());
                } finally {
                    client.close();
                }
                // The reply bytes are decoded with the platform default charset.
                emitter.onNext(new String(response));
            })).subscribe((Consumer<Object>) result -> {
                String resultText = (String) result;
                Log.e("size", "result = " + resultText);
                // The reply path and the error path both end in onConnectSuccess, so a failed
                // query never stops setup from completing; only a reply is written into the error
                // record.
                ActivitySetupRouterCheck.this.connectionError.deviceResponse = resultText;
                onConnectSuccess(host);
            }, (Consumer<Throwable>) throwable -> onConnectSuccess(host));
        } else {
            onConnectSuccess(host);
        }
    }

    private void onConnectSuccess(String host) {
        // Hides the retry and help controls because the page now only announces success before it
        // moves on.
        setViewsVisibility(View.GONE, tryAgainButton, contentText3, contentText4, helperText, hideText);
        // At this point the device is marked reachable on the LAN, with its LAN address taken
        // from the host.
        deviceInfo.setConnectionStatus(BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi);
        deviceInfo.setIpAddress(host);
        contentText2.setText(getString(R.string.connect_successful));
        // Reporting runs on its own thread so the screen can move on without waiting; it reads the
        // shared connectionError, which queryRemoteStatus may have just filled.
        new Thread(new Runnable() {

            @Override
            public void run() {
                CrashReport.setUserSceneTag(ActivitySetupRouterCheck.this.activity, 103793);
                ErrorReporter
                        .report(ActivitySetupRouterCheck.this.activity, ActivitySetupRouterCheck.this.connectionError);
            }
        }).start();
        goToResultPage();
    }

    final void reportDevice(final String host) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Sends the device data to the given host on a background thread; nothing observes
                // the result.
                DeviceReporter.report(host,
                        ActivitySetupRouterCheck.this.deviceInfo.getDeviceData());
            }
        }).start();
    }

    final void goToResultPage() {
        // The password is saved under the target SSID, and that SSID is marked current, only once
        // setup reaches this point.
        RouterPasswordStore.getInstance().savePassword(this.toSsid, this.routerPassword);
        RouterPasswordStore.getInstance().setCurrentSsid(this.toSsid);
        Intent intent = new Intent();
        intent.putExtra("BaseDeviceInfo", this.deviceInfo);
        intent.putExtra("FromSSID", this.fromSsid);
        // Digital lights get their own completion screen with unit and location settings; every
        // other device goes to the naming screen.
        if (this.deviceInfo instanceof Digital_Light_0xd1) {
            intent.setClass(this.context, ActivitySetupRouterOKForDigitalLights.class);
        } else {
            intent.setClass(this.context, ActivitySetupRouterOK.class);
        }
        startActivity(intent);
        // finish removes this checking screen, so going back from the result screen does not
        // return here.
        finish();
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.a_setup_router_check_progressBar);
        contentText2 = (TextView) findViewById(R.id.a_setup_router_check_tvContent2);
        contentText3 = (TextView) findViewById(R.id.a_setup_router_check_tvContent3);
        contentText4 = (TextView) findViewById(R.id.a_setup_router_check_tvContent4);
        hideText = (TextView) findViewById(R.id.a_setup_router_check_tvHide);
        helperText = (TextView) findViewById(R.id.a_setup_router_check_tvHelper);

        tryAgainButton = (Button) findViewById(R.id.a_setup_router_check_btnTryAgain);
        wifiSettingButton = (Button) findViewById(R.id.a_setup_router_check_btnWiFiSetting);
        // The help page address carries the device type as a query parameter.
        helperText.setOnClickListener(
                v -> openUrl("http://help.vendor.example:8089/wifi/faqReset?webType=Android&appFrom=YOUR_APP_ID&deviceType=" + deviceInfo.getDeviceType()));

        // Each click handler is a separate class that receives this activity to call back into it.
        tryAgainButton.setOnClickListener(
                new TryAgainClickListener(this));
        hideText.setOnClickListener(
                new HideClickListener(this));
        wifiSettingButton.setOnClickListener(
                new WifiSettingClickListener(this));
    }

    /**
     * 开始设置向导
     */
    final void startSetup() {
        // Resets the screen to its waiting state: the spinner shows and the retry, settings and
        // help controls are hidden.
        progressBar.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.GONE);
        wifiSettingButton.setVisibility(View.GONE);
        contentText3.setVisibility(View.GONE);
        contentText4.setVisibility(View.GONE);
        hideText.setVisibility(View.GONE);
        helperText.setVisibility(View.GONE);
        contentText2.setText(getString(R.string.setup_router_check_text1));

        // Detaching any earlier engine first keeps a retried setup from receiving progress from
        // two engines. The version argument joins the device type in hex with the firmware, so
        // type 209 with firmware 5 gives 'd1_5'.
        stopSetup();
        // Without a logged-in account the device is only looked for on the LAN (no cloud bind).
        setupWifiManager = new SetupConnectToWiFiManager(new WifiInfo(toSsid), fromSsid, deviceInfo, routerPassword, macId,
                Integer.toHexString(deviceInfo.getDeviceType()) + "_" + deviceInfo.getFirmwareVersion(), AppSettings.getInstance().getToken().isEmpty());
        // Progress and results from the engine come back through SetupResultListener, which holds
        // this activity.
        setupWifiManager.setProgressListener(new SetupResultListener(this));

        //开始执行
        setupWifiManager.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives the toolbar an empty menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's home arrow closes the screen directly, without the cancel prompt that the
        // back key shows.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 13, setup restarts only if the phone is now connected to toSsid, compared
        // ignoring case; any other network, or none, leaves the screen as it is.
        if (requestCode == 13) {
            WifiSsidReader wifiSsidReader = new WifiSsidReader(this.context);
            if (wifiSsidReader.isConnected()) {
                String ssid = wifiSsidReader.getCurrentSsid();
                if (ssid != null && !ssid.isEmpty() && ssid.equalsIgnoreCase(this.toSsid)) {
                    startSetup();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only the key-down of back is consumed; key-up and all other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Back shows a cancel confirmation; only confirming it leaves.
            showConfirmDialog("", this.getString(R.string.setup_connect_cancel), new CancelSetupClickListener(this));
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /** The engine of an earlier try or of a closed screen reports nothing more. */
    final void stopSetup() {
        // With no engine yet, before the first start, this does nothing.
        if (setupWifiManager != null) {
            setupWifiManager.setProgressListener(null);
            setupWifiManager.stopTimer();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the engine before teardown keeps its timer from calling back into a destroyed
        // screen.
        stopSetup();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setup_router_check);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.actionBar_title_Setup);
        setupToolbar(toolbar);
        Intent intent = getIntent();
        // A missing string extra reads as null, and a missing auth mode reads as 0.
        this.deviceInfo = (BaseDeviceInfo) intent.getSerializableExtra("BaseDeviceInfo");
        this.fromSsid = intent.getStringExtra("FromSSID");
        this.toSsid = intent.getStringExtra("ToSSID");
        this.macId = intent.getStringExtra("MAC_ID");
        this.routerPassword = intent.getStringExtra("ToRouterPassword");
        this.authModeType = intent.getIntExtra("ToRouterAuthModeType", 0);
        connectionError = (ConnectRemoteErrorBean) intent.getSerializableExtra("ConnectionError");
        // Views must be bound before startSetup, because it changes their visibility and text at
        // once.
        bindViews();
        startSetup();
    }
}
