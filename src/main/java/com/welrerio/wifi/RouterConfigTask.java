package com.welrerio.wifi;

import android.os.AsyncTask;

import com.welrerio.wifi.Model.WifiInfo;

import java.io.IOException;
import java.util.Arrays;

import remote.api.core.service.ModuleService;

/**
 * Sends the chosen router to the device's module over its access point (execute(deviceAddress,
 * ssid, authMode, encryption, password)): SSID, key and station mode, then the restart with which
 * the module leaves AP mode and joins the router. On success the set-up goes on to the router check.
 */
class RouterConfigTask extends AsyncTask<String, Void, Boolean> {
    private final ActivitySetupConnectRouter activity;
    private final String ssid;
    private final String password;
    private final String authMode;

    RouterConfigTask(ActivitySetupConnectRouter activity, String ssid, WifiInfo wifiInfo, String password,
                     String deviceAddress, String routerSsid, String authMode, String encryption) {
        this.activity = activity;
        this.ssid = ssid;
        this.password = password;
        this.authMode = authMode;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String ip = params[0];
        try {
            if (!"+ok".equals(ModuleService.sendCommand(ip, "AT+WSSSID=" + params[1]))
                    || !"+ok".equals(ModuleService.sendCommand(ip, "AT+WSKEY=" + params[2] + "," + params[3] + "," + params[4]))
                    || !"+ok".equals(ModuleService.sendCommand(ip, "AT+WMODE=STA"))) {
                return false;
            }
            return "+ok".equals(ModuleService.sendCommand(ip, "AT+Z"));
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        activity.hideLoading();
        if (success) {
            activity.openRouterCheck(ssid, password, Arrays.asList("OPEN", "WPAPSK", "WPA2PSK", "RSNPSK").indexOf(authMode));
        } else {
            activity.showMessage("", activity.getString(R.string.setup_router_config_fail), true);
        }
    }
}
