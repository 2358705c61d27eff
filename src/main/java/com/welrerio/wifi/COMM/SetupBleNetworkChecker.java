/*
 * Waits, with a 20 s limit, for a device reached over BLE to report a working Wi-Fi connection.
 * Outside LAN-only mode it then records the device against the user account in the cloud. Each
 * step is a callback: the network query leads to finishing, to saving the authorization, or to a
 * retry posted 5 s later on the Handler, and a failed save is retried the same way. The base-class
 * timer supplies only progress and the timeout. finishCheck removes the single pending retry, and
 * the finished flag makes later queries and saves return early.
 */
package com.welrerio.wifi.COMM;

import android.os.Handler;

import com.example.blelibrary.protocol.WifiNetworkInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.BleWifiInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import java.util.TimeZone;

import app.cloud.CloudApi;

import request.RequestErrorCallback;

import ble.session.ConnectionRegistry;

import utils.AppLog;

public class SetupBleNetworkChecker extends SetupCheckerBase {
    /**
     * Alias of this, used as the monitor that guards pendingRunnable.
     */
    SetupBleNetworkChecker self = this;
    BleWifiInfo bleWifiInfo;
    /**
     * Result of the cloud save; it stays false if the check ends by timeout or in LAN-only mode.
     */
    Boolean authorized = false;
    String userAccount = "";
    BaseDeviceInfo deviceInfo = null;
    boolean lanOnly;
    String firmwareVer;
    public Boolean getAuthorized() {
        return authorized;
    }

    private Handler h = new Handler();
    private Runnable pendingRunnable;
    public SetupBleNetworkChecker(BleWifiInfo bleWifiInfo, final BaseDeviceInfo deviceInfo, String userAccount, String firmwareVer, boolean lanOnly){

        this.bleWifiInfo = bleWifiInfo;
        this.deviceInfo = deviceInfo;
        this.userAccount = userAccount;
        this.lanOnly = lanOnly;
        this.firmwareVer = firmwareVer;
    }
    public void startChecking()
    {
        AppLog.log("======================SetupRemoteAuthorizeChecker startChecking");
        startTimer(20000);
        checkBleNetworkState();
    }

    /**
     * Empty because the check moves forward through callbacks rather than by polling on each tick.
     */
    @Override
    protected synchronized void onCheckTick() {
    }

    @Override
    protected void finishCheck() {
        super.finishCheck();

        synchronized (self)
        {
            // Removing the pending retry stops a posted query or save from running after the check
            // has ended.
            if(null!=pendingRunnable)
            {
                h.removeCallbacks(pendingRunnable);
            }
        }


    }

    private void checkBleNetworkState() {
        AppLog.log("======================SetupBLENetworkStateChecker checkBLENetWorkStateAnsy");
        if (finished)  return;
        // The answer comes back asynchronously through onNetworkInfo or onNetworkError; both
        // failure paths loop back here after 5 s until the check finishes.
        ConnectionRegistry.getOrCreateClient(bleWifiInfo.getAddress()).queryNetworkInfo(netInfo -> onNetworkInfo(netInfo), e -> onNetworkError(e));


    }

    private void onNetworkError(Throwable err) {
        postDelayedTask(() -> retryAfterError(), 5000);
    }
    private void retryAfterError() {
        checkBleNetworkState();
    }
    private void onNetworkInfo(WifiNetworkInfo netInfo) {
        Runnable retryRunnable;
        if (lanOnly) {
            if (netInfo.getLANcode() == 0) {
                // LAN ok
                finishCheck();
                return;
            }
            // LAN not ok: retry after delay
            retryRunnable = () -> retryLanCheck();
        } else {
            if (netInfo.getLANcode() == 0 && netInfo.getWANcode() == 0 ) {
                // LAN + WAN ok. save and mark done
                saveAuthorization();
                return;
            }
            // LAN or WAN not ok: retry after delay
            retryRunnable = () -> retryWanCheck();
        }
        postDelayedTask(retryRunnable, 5000);
    }
    private void retryWanCheck() {
        checkBleNetworkState();
    }
    private void retryLanCheck() {
        checkBleNetworkState();
    }
    private void postDelayedTask(final Runnable runnable, final long delayMillis) {
        synchronized (self) {
            // Only the latest task is tracked. The wrapper clears the reference after the task
            // runs, so finishCheck does not try to remove a task that has already run.
            pendingRunnable = () -> runAndClearPending(runnable);
            h.postDelayed(pendingRunnable, delayMillis);
        }
    }
    private void runAndClearPending(final Runnable runnable) {
        runnable.run();
        synchronized (self) {
            pendingRunnable = null;
        }
    }
    private void saveAuthorization() {
        AppLog.log("======================SetupBLENetworkStateChecker saveAuthorizationUserAnsy");
        if (finished) return;
        SOModuleItem item = new SOModuleItem();
        item.deviceType = deviceInfo.getDeviceType();
        item.ledVersionNum = deviceInfo.getLedVersionNum();
        item.moduleID = deviceInfo.getModuleInfo().moduleId;
        item.macAddress = deviceInfo.getMacAddress();
        item.deviceName = deviceInfo.getDeviceName();
        TimeZone tz = TimeZone.getDefault();
        item.timeZoneID=tz.getID();
        // Offsets are sent in seconds; a raw offset of 28800000 ms becomes 28800.
        item.dstOffset=tz.getDSTSavings()/1000;
        item.rawOffset=tz.getRawOffset()/1000;
        item.firmwareVer=firmwareVer;
        CloudApi.saveAuthorizationUser(item,userAccount, "SetUp").subscribe( isUpdated ->{
            onAuthorizationSaved(isUpdated);
        }, new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException e) {
                AppLog.log("======================SetupBLENetworkStateChecker saveAuthorizationUserAnsy Error:" + e.getMessage());
                if (finished) return;
                postDelayedTask(() -> saveAuthorization(), 5000);
            }
        });
    }

    private void onAuthorizationSaved(java.lang.Boolean aBoolean) {
        AppLog.log("======================SetupRemoteAuthorizeChecker saveAuthorizationUserAnsy uccessful");
        // The Boolean from the cloud call becomes the result, and then the check ends.
        authorized = aBoolean;
        finishCheck();
    }
}
