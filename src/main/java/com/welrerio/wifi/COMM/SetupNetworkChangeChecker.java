/*
 * Once started, watches whether the phone stays on the given Wi-Fi network: each timer tick reads
 * the current SSID and ends the check with changed set as soon as Wi-Fi is disconnected or the
 * SSID differs, ignoring case.
 */
package com.welrerio.wifi.COMM;

import com.welrerio.wifi.Common.App;

import wifi.scan.util.WifiSsidReader;

import utils.AppLog;

public class SetupNetworkChangeChecker extends SetupCheckerBase {
    String expectedSsid = "";
    Boolean changed = false;

    public SetupNetworkChangeChecker(String ssid) {
        expectedSsid = ssid;
    }

    @Override
    protected synchronized void onCheckTick() {


        WifiSsidReader wifiStatus = new WifiSsidReader(App.getContext());
        String ssid = wifiStatus.getCurrentSsid();

        //判断是否连上无线路由
        if (!wifiStatus.isConnected() || ssid == null || !ssid.equalsIgnoreCase(expectedSsid)) {
            changed = true;
            finishCheck();
        }
    }

    public void startChecking() {
        AppLog.log("======================SetupNetworkChangeChecker startChecking");
        // Cleared on each start so an earlier result does not carry over.
        changed = false;
        startTimer(20 * 1000);
    }
}
