/*
 * Waits until the phone is on the target Wi-Fi network. startChecking tests once right away and,
 * if the phone is not yet connected, starts a timer whose ticks repeat the test. A match sets
 * connected and ends the check. SSIDs are compared ignoring case, and a null or empty SSID never
 * matches.
 */
package com.welrerio.wifi.COMM;

import com.welrerio.wifi.Common.App;

import wifi.scan.util.WifiSsidReader;

import utils.AppLog;

public abstract class SetupSsidCheckerBase extends SetupCheckerBase {
    String targetSsid;
    Boolean checking = false;
    Boolean connected = false;

    protected SetupSsidCheckerBase(String ssid) {
        targetSsid = ssid;
    }


    @Override
    protected synchronized void onCheckTick() {
        // Ticks do nothing until startChecking has set checking.
        if (!checking) return;
        if (isConnectedToTarget()) {
            connected = true;
            finishCheck();
        }
    }


    protected boolean isConnectedToTarget() {
        WifiSsidReader wifiStatus = new WifiSsidReader(App.getContext());

        boolean connected = false;
        if (wifiStatus.isConnected()) {
            String ssid = wifiStatus.getCurrentSsid();
            if (ssid != null && !ssid.isEmpty() && ssid.equalsIgnoreCase(targetSsid))
                connected = true;
        }
        AppLog.log("SetupCheckerBase checkConnectTouter :" + connected);

        return connected;
    }

    public void startChecking() {
        AppLog.log("======================SetupCheckerBase startChecking");
        checking = true;
        if (isConnectedToTarget()) {
            connected = true;
            finishCheck();
        } else {

            startTimer(10 * 1000);
        }
    }
}
