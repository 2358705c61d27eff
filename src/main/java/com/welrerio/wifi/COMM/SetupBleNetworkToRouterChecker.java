/*
 * Joins the phone to the router network described by a BLERouterWifiInfo with the given password,
 * and reports through the base class whether it connected. connectAndCheck either finishes at once
 * when the phone is already on the target SSID, or asks WifiConnectUtils to join and lets its
 * success or failure callback set connected before calling finishCheck.
 */
package com.welrerio.wifi.COMM;

import com.example.blelibrary.protocol.BLERouterWifiInfo;
import com.welrerio.wifi.Common.App;

import utils.AppLog;

import welrerio.wifi.library.net.WifiConnectUtils;

public class SetupBleNetworkToRouterChecker extends SetupSsidCheckerBase {
    BLERouterWifiInfo routerWifiInfo;
    String password = "";

    public SetupBleNetworkToRouterChecker(BLERouterWifiInfo routerWifiInfo, String password)
    {
        super(routerWifiInfo.getSsid());
        this.routerWifiInfo = routerWifiInfo;
        this.password = password;
    }
    public void connectAndCheck()
    {
        AppLog.log("======================SetupNetworkToRouterChecker startChecking");
        // Already on the target SSID, so no join is attempted and the check finishes as connected.
        if(isConnectedToTarget())
        {
            connected = true;
            finishCheck();
            return;
        }
        WifiConnectUtils wcu = new WifiConnectUtils(App.getContext());
        wcu.setConnectListener(new WifiConnectUtils.WifiConnectListener() {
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



        // The listener is in place before the join starts; the SSID and auth type come from the
        // router info, the password from the constructor.
        wcu.connect(routerWifiInfo.getSsid(),password,routerWifiInfo.getAuthType());

        // The base's timer starts only once the join has been requested, with 25000 ms.
        startTimer(25000);
    }

}
