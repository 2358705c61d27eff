/*
 * Confirms during setup that a device has joined the network, using two paths that run side by
 * side under a 20 s limit. On each one-second tick, a deep UDP scan of the local subnet starts if
 * none is running and Wi-Fi is connected, and a match on the device's MAC address finishes the
 * check with found set. Unless lanOnly is set, the device is also bound to the cloud with
 * securityId 5 s after start, retried every 5 s on failure, and success finishes the check with
 * authorized set. finishCheck and stopChecking remove the pending cloud call and stop the scan.
 */
package com.welrerio.wifi.COMM;

import android.os.Handler;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import network.WifiIpReader;

import java.net.SocketException;
import java.util.HashMap;
import java.util.TimeZone;

import app.cloud.CloudApi;

import callback.RequestErrorCallback;

import utils.AppLog;

import netutil.IpUtils;

public class SetupDiscoverDeviceChecker extends SetupCheckerBase {
    Boolean found = false;
    Boolean authorized = false;
    String ssid = "";
    String password = "";
    BaseDeviceInfo deviceInfo = null;
    DeviceDiscover discoverer;
    welrerio.wifi.library.model.Module foundModule;
    boolean lanOnly = false;
    String securityId;
    String firmwareVer = "";

    public SetupDiscoverDeviceChecker(String ssid, String password, BaseDeviceInfo device, String securityId, String firmwareVer, boolean lanOnly) {
        this.ssid = ssid;
        this.password = password;
        this.deviceInfo = device;
        this.securityId = securityId;
        this.lanOnly = lanOnly;
        this.firmwareVer = firmwareVer;
    }

    @Override
    protected synchronized void onCheckTick() {
        // Runs on the Handler's thread once a second; startLocalDiscovery ignores the call while a
        // scan is already running.
        startLocalDiscovery();
    }

    @Override
    protected void finishCheck() {
        super.finishCheck();
        synchronized (this) {
            // Cancels a cloud bind that is still waiting, so it does not start after the check
            // ends.
            if (null != pendingRunnable) {
                handler.removeCallbacks(pendingRunnable);
            }
        }
        stopDiscovery();
    }

    private Handler handler = new Handler();
    private Runnable pendingRunnable;

    public String getFoundModuleName() {
        if (foundModule == null)
            return "";
        return foundModule.getName();
    }

    public void startChecking() {
        AppLog.log("======================SetupDiscorveDeviceChecker startChecking");
        startTimer(20000);
        synchronized (this) {
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    saveAuthorization();
                    synchronized (SetupDiscoverDeviceChecker.this) {
                        pendingRunnable = null;
                    }
                }
            };
            // The first cloud bind waits 5 s; the wrapper clears pendingRunnable once it has run.
            handler.postDelayed(pendingRunnable, 5000);
        }
    }

    private synchronized void startLocalDiscovery() {
        AppLog.log("SetupDiscorveDeviceChecker startDiscoverLocalDevice");
        // One scan at a time: stopDiscovery clears discoverer when a scan ends or fails to start,
        // which lets a later tick start the next one.
        if (discoverer != null) return;
        WifiIpReader wifiIpReader = new WifiIpReader(App.getContext());
        if (!wifiIpReader.isWifiConnected()) {
            return;
        }
        int currentIp = wifiIpReader.getIpAddress();
        AppLog.log("SetupDiscorveDeviceChecker startDiscoverLocalDevice currentIp:" + IpUtils.toIpString(currentIp));
        discoverer = new DeviceDiscover(currentIp);
        discoverer.setListener(new DeviceDiscover.DiscoverListener() {
            @Override
            public void onProgressChanged(DeviceDiscover discoverer, int progress) {
            }

            @Override
            public void onScanFinished(DeviceDiscover discoverer, HashMap<String, welrerio.wifi.library.model.Module> modules) {
                // Clearing the discoverer here lets the next tick start a new scan, so scanning
                // repeats until the module is found or the check ends.
                stopDiscovery();
            }

            @Override
            public void onFoundModule(DeviceDiscover discoverer, welrerio.wifi.library.model.Module module) {
                if (finished) return;
                // MAC addresses are compared ignoring case.
                if (module.getMacAddress().equalsIgnoreCase(deviceInfo.getMacAddress())) {
                    foundModule = module;
                    found = true;
                    finishCheck();
                }
            }
        });
        try {
            discoverer.startDeepScan();
        } catch (SocketException e) {
            e.printStackTrace();
            // Cleared so the next tick tries again.
            stopDiscovery();
        }


    }

    private synchronized void stopDiscovery() {
        if (discoverer == null) return;
        // The listener is removed before abort, so a late callback from the old scan reaches
        // nothing.
        discoverer.setListener(null);
        discoverer.abort();
        discoverer = null;
    }


    private void saveAuthorization() {
        // In LAN-only mode no cloud bind is made, so only finding the module or the timeout can
        // end the check.
        if (lanOnly)
            return;
        AppLog.log("======================SetupDiscorveDeviceChecker saveAuthorizationUserAnsy");
        if (finished) return;
        SOModuleItem item = new SOModuleItem();
        item.deviceType = deviceInfo.getDeviceType();
        item.ledVersionNum = deviceInfo.getLedVersionNum();
        item.moduleID = deviceInfo.getModuleInfo().moduleId;
        item.macAddress = deviceInfo.getMacAddress();
        item.deviceName = deviceInfo.getName();
        TimeZone tz = TimeZone.getDefault();
        item.timeZoneID=tz.getID();
        item.dstOffset=tz.getDSTSavings()/1000;
        item.rawOffset=tz.getRawOffset()/1000;
        item.firmwareVer=this.firmwareVer;
        CloudApi.bindModule(item,securityId, "SetUp").subscribe( isUpdated -> {
            onAuthorizationSaved(isUpdated);
        }, new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException e) {
                AppLog.log("======================SetupDiscorveDeviceChecker saveAuthorizationUserAnsy Error:" + e.getMessage());
                if (finished) return;
                // re-post delayed callback
                synchronized (SetupDiscoverDeviceChecker.this) {
                    pendingRunnable = () -> {
                        saveAuthorization();
                        synchronized (SetupDiscoverDeviceChecker.this) {
                            pendingRunnable = null;
                        }
                    };
                    handler.postDelayed(pendingRunnable, 5000);
                }
            }
        });
    }

    private void onAuthorizationSaved(Boolean isUpdated) {
        AppLog.log("======================SetupDiscorveDeviceChecker saveAuthorizationUserAnsy uccessful");
        // authorized is set to true whatever Boolean the call returns.
        authorized = Boolean.TRUE;
        finishCheck();
    }

    /**
     * Stops the timer, scanning and the pending cloud save without notifying the listener.
     */
    public void stopChecking() {
        cancelTimer();
        // With the listener cleared first, a finish message that was already posted finds no
        // listener and reports nothing.
        listener = null;
        synchronized (this) {
            // finished also stops a save already under way from being retried.
            finished = true;
            if (null != pendingRunnable) {
                handler.removeCallbacks(pendingRunnable);
            }
        }
        stopDiscovery();
    }
}
