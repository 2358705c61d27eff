/*
 * Connects the phone to a chosen router network and records in connected whether it worked before
 * finishing. If the inherited isConnectedToTarget reports the phone already on that network, the
 * check ends at once and no timer starts. Otherwise WifiConnectUtils is asked to connect with the
 * stored password, and a 25 s timer bounds the wait; either connect callback ends the check.
 */
package com.welrerio.wifi.COMM;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Model.WifiInfo;

import utils.AppLog;

import welrerio.wifi.library.net.WifiConnectUtils;

public class SetupNetworkToRouterChecker extends SetupSsidCheckerBase {
    WifiInfo wifiInfo;
    String password = "";

    public SetupNetworkToRouterChecker(WifiInfo ssInfo, String password) {
        super(ssInfo.getSsid());
        wifiInfo = ssInfo;
        this.password = password;
    }


    public void connectAndCheck() {
        AppLog.log("======================SetupNetworkToRouterChecker startChecking");
        if (isConnectedToTarget()) {
            connected = true;
            finishCheck();
        } else {
            WifiConnectUtils connectUtils = new WifiConnectUtils(App.getContext());
            connectUtils.setListener(new WifiConnectUtils.WifiConnectListener() {
                @Override
                public void onWifiConnectSuccessful(String ssID) {
                    AppLog.log("SetupNetworkToRouterChecker onWifiConnectSuccessful: ssID=" + ssID);
                    connected = true;
                    finishCheck();
                }

                @Override
                public void onWifiConnectFailed(String ssID) {
                    AppLog.log("SetupNetworkToRouterChecker onWifiConnectFailed: ssID=" + ssID);
                    connected = false;
                    finishCheck();
                }
            });
            connectUtils.connect(wifiInfo.getWifiSsid(), password);
            startTimer(25 * 1000);
        }
    }

}
