/*
 * Runs BLE-based Wi-Fi setup as four stages in a fixed order: local network check, router
 * connection, device discovery, then remote authorization. A Timer ticks checkProgress once a
 * second. Each tick starts the current stage's checker once, through the handler, and posts a
 * weighted overall progress. Checker callbacks set the done flags that move the ticks on to the
 * next stage, and they call finish. finish is synchronized and guarded by a flag, so the listener
 * gets exactly one onFinished. Progress and the finish result reach the listener through one
 * handler, in the order they were sent.
 */
package com.welrerio.wifi.COMM;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.example.blelibrary.protocol.BLERouterWifiInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.BleWifiInfo;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SetupBLEConnectToWiFiManager {

    BleWifiInfo bleWifiInfo;
    BLERouterWifiInfo routerWifiInfo;
    BaseDeviceInfo device;
    String routerPassword;
    String password;
    String authToken;
    /**
     * The device type in hex, an underscore, then the firmware version. For example, type 26 gives
     * "1a_" followed by the version. It is passed to the local, discovery and remote checkers.
     */
    String  deviceKey;
    boolean localOnly;

    SetupBleNetworkChecker localChecker;
    SetupBleNetworkToRouterChecker routerChecker;
    SetupDiscoverDeviceChecker deviceChecker;
    SetupRemoteAuthorizeChecker remoteChecker;

    Timer progressTimer;

    private SetupBLEConnectToWiFiManager manager =this;
    /**
     * Each started flag keeps a stage's checker from being created again on later ticks while that
     * stage is still running.
     */
    private boolean localStarted =false;
    private boolean routerStarted=false;
    private boolean deviceStarted=false;
    private boolean remoteStarted=false;

    /**
     * These flags are set by checker callbacks and read by the timer thread. Each one moves
     * checkProgress past its stage.
     */
    private boolean localDone;
    private boolean routerDone;
    private boolean deviceDone;
    private boolean remoteDone;

    /**
     * Once true, later finish calls return at once, so the first outcome wins.
     */
    Boolean finished = false;

    public enum FinishedType {
        FinishedType_NetworkToRouterFailed,
        FinishedType_DiscorveDeviceFailed,
        FinishedType_Success,
        FinishedType_Success_RemoteOnly,
        FinishedType_Success_LocalOnly,
    }

    public interface SetupBLEProgressListener{
        public void onProgress(SetupBLEConnectToWiFiManager manager,float progress);
        public void onFinished(SetupBLEConnectToWiFiManager manager, FinishedType finishedType);
    }

    SetupBLEProgressListener progressListener=null;

    public SetupBLEConnectToWiFiManager(BleWifiInfo bleWifiInfo, BLERouterWifiInfo routerWifiInfo, String password, BaseDeviceInfo device, String routerPassword, String authToken, boolean localOnly)
    {
        this.bleWifiInfo =bleWifiInfo;
        this.routerWifiInfo=routerWifiInfo;
        this.password=password;
        this.device=device;
        this.authToken=authToken;
        this.routerPassword=routerPassword;
        this.localOnly=localOnly;

        this.deviceKey=Integer.toHexString(device.getDeviceType()) + "_" + bleWifiInfo.getFirmwareVersion();
    }

    private void startLocalChecker()
    {
        localChecker=new SetupBleNetworkChecker(bleWifiInfo, device, authToken, deviceKey, localOnly);
        localChecker.setListener(new SetupCheckerBase.CheckerCallback() {
            @Override
            public void onChecked(SetupCheckerBase checker) {
                localDone=true;
                SetupBleNetworkChecker ch= (SetupBleNetworkChecker)checker;
                // An authorized local result ends the setup straight away. Otherwise the next tick
                // goes on to the router stage.
                if(ch.getAuthorized())
                {
                    manager.finish(FinishedType.FinishedType_Success);
                }
            }
        });
        localChecker.startChecking();
    }

    private void startRouterChecker() {
        routerChecker=new SetupBleNetworkToRouterChecker(routerWifiInfo, routerPassword);
        routerChecker.setListener(new SetupCheckerBase.CheckerCallback() {
            @Override
            public void onChecked(SetupCheckerBase checker) {
                routerDone=true;
                SetupBleNetworkToRouterChecker ch= (SetupBleNetworkToRouterChecker)checker;
                // Only a failure ends the setup here. On success the device stage begins on the
                // next tick.
                if(!ch.success)
                {
                    manager.finish(FinishedType.FinishedType_NetworkToRouterFailed);
                }
            }
        });
        // Android 10 (API 29) and newer use startChecking; older releases use connectAndCheck.
        if(Build.VERSION.SDK_INT>=29)
        {
            routerChecker.startChecking();
        }
        else{
            routerChecker.connectAndCheck();
        }
    }

    private void startDeviceChecker() {
        deviceChecker=new SetupDiscoverDeviceChecker(routerWifiInfo.getS() ,password, device, authToken, deviceKey, localOnly);
        deviceChecker.setListener(new SetupCheckerBase.CheckerCallback() {
            @Override
            public void onChecked(SetupCheckerBase checker) {
                deviceDone=true;
                SetupDiscoverDeviceChecker ch= (SetupDiscoverDeviceChecker)checker;
                // In local-only mode no remote stage runs, so remoteDone is set here and the
                // discovery result alone decides the outcome.
                if(manager.localOnly)
                {
                    manager.remoteDone=true;
                    if(ch.found)
                    {
                        manager.finish(FinishedType.FinishedType_Success_LocalOnly);
                    }
                    else{
                        manager.finish(FinishedType.FinishedType_DiscorveDeviceFailed);
                    }
                }
                else {
                    // When the device was found or authorized, return without finishing. The next
                    // tick then starts the remote stage.
                    if(ch.found || ch.authorized)
                    {
                        return;
                    }
                    manager.finish(FinishedType.FinishedType_DiscorveDeviceFailed);
                }
            }
        });
        deviceChecker.startChecking();
    }

    private void startRemoteChecker() {
        // Stopping discovery first keeps the two checkers from running together. Its authorized
        // flag is passed on, so a device already authorized lets the remote checker finish at
        // once.
        if(deviceChecker!=null) {
            deviceChecker.stopChecking();
        }
        remoteChecker=new SetupRemoteAuthorizeChecker(device, authToken, deviceKey);
        remoteChecker.setListener(checker -> onRemoteChecked(checker));
        // Assumes the device stage has run, which checkProgress guarantees by starting this stage
        // only once deviceDone is true.
        remoteChecker.startChecking(deviceChecker.authorized);
    }

    private float localProgress()
    {
        if(localChecker==null) return 0F;
        return localChecker.getProgress();
    }

    private float routerProgress()
    {
        if(routerChecker==null) return 0F;
        return routerChecker.getProgress();
    }

    private float deviceProgress()
    {
        if(deviceChecker==null) return 0F;
        return deviceChecker.getProgress();
    }

    private float remoteProgress()
    {
        // Reports full progress once remoteDone is set, including the local-only case where no
        // remote checker was ever created.
        if(remoteDone) return 1F;
        if(remoteChecker==null) return 0F;
        return remoteChecker.getProgress();
    }

    private void onRemoteChecked(SetupCheckerBase checker)
    {
        remoteDone=true;
        FinishedType finishedType=FinishedType.FinishedType_Success;
        // Remote authorization together with a found device gives Success. Authorization alone
        // gives RemoteOnly. Anything else gives LocalOnly.
        if(remoteChecker.authorized && deviceChecker.found)
        {
            finishedType= FinishedType.FinishedType_Success;
        }
        else{
            if(remoteChecker.authorized)
            {
                finishedType= FinishedType.FinishedType_Success_RemoteOnly;
            }
            else{
                finishedType= FinishedType.FinishedType_Success_LocalOnly;
            }
        }
        manager.finish(finishedType);
    }

    /**
     * Synchronized because callbacks from different checkers may call it. The progress of 1 is
     * queued before the finish message, so the listener sees 100% before onFinished.
     */
    private synchronized void finish(FinishedType finishedType)
    {
        if(finished) return;
        finished=true;
        postProgress(1F);
        stopTimer();
        Message msg=handler.obtainMessage(1);
        msg.obj= finishedType;
        handler.sendMessage(msg);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the manager. Checker
     * start-up and listener callbacks run there. Message 0 carries a Float progress, and message 1
     * carries a FinishedType.
     */
    private Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

            switch(msg.what)
            {
                case 0:
                {
                    Float progress=(Float)msg.obj;
                    if(progressListener!=null){
                        progressListener.onProgress(manager,progress);
                    }
                    break;
                }
                case 1:
                {

                    FinishedType finishedType=(FinishedType)msg.obj;
                    if(progressListener!=null){
                        progressListener.onFinished(manager,finishedType);
                    }
                    break;
                }
            }
        }
    };

    private void postProgress(Float progress)
    {
        Message msg=handler.obtainMessage(0);
        msg.obj=progress;
        handler.sendMessage(msg);
    }

    private void checkProgress()
    {
        // Stage weights are 0.1, 0.3, 0.3 and 0.3, which add up to 1.
        float progress = 0F;
        if (!localDone) {
            if(!localStarted)
            {
                localStarted=true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.startLocalChecker();
                    }
                });
            }
            float localProgress = this.localProgress();//:0.1
            // When a stage reports 1 before its callback has set the done flag, the tick posts
            // nothing, so the bar does not jump ahead of the callback.
            if(localProgress <1F)
            {
                progress = 0.1F * localProgress;// 0.1
            }
            else
            {
                return;
            }
        }
        else if(!routerDone)
        {
            if(!routerStarted)
            {
                routerStarted=true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.startRouterChecker();
                    }
                });
            }
            float routerProgress= this.routerProgress(); //:0.3
            if(routerProgress<1F)
            {
                // Example: router progress 0.5 gives 0.1 + 0.3 × 0.5 = 0.25.
                progress = 0.1F + 0.3F * routerProgress;// 0.1 ~ 0.4
            }
            else
            {
                return;
            }
        }
        else if(!deviceDone)
        {
            if(!deviceStarted)
            {
                deviceStarted=true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.startDeviceChecker();
                    }
                });
            }
            float deviceProgress=this.deviceProgress();// :0.3
            if(deviceProgress<1F)
            {
                progress = 0.1F + 0.3F + 0.3F * deviceProgress;// 0.4 ~ 0.7
            }
            else
            {
                return;
            }
        }
        else if(!remoteDone)
        {
            if(!remoteStarted)
            {
                remoteStarted=true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.startRemoteChecker();
                    }
                });
            }
            float remoteProgress=this.remoteProgress();//:0.3
            if(remoteProgress<1F)
            {
                // Example: remote progress 0.5 gives 0.7 + 0.15 = 0.85.
                progress = 0.1F + 0.3F + 0.3F + 0.3F * remoteProgress;
            }
            else
            {
                return;
            }
        }
        else {
            // Every stage is done, so the ticks stop without posting anything.
            stopTimer();
            return;
        }
        postProgress(progress);
    }

    public void start()
    {
        // Cancels any earlier timer so that calling start again never leaves two timers ticking. A
        // cancelled Timer cannot be reused, so a new one is created.
        stopTimer();
        progressTimer=new Timer();
        TimerTask task =new TimerTask() {
            @Override
            public void run() {
                manager.checkProgress();
            }
        };

        // The first tick runs at once, then one tick follows every 1000 ms.
        progressTimer.schedule(task,new Date(),1000);
    }

    public void stopTimer()
    {
        if(progressTimer!=null)
        {
            progressTimer.cancel();
        }
    }


    public String getResultIp()
    {
        // Returns an empty string before the device stage has started. After that it returns the
        // found module name reported by the device checker.
        if(deviceChecker==null) return "";
        return deviceChecker.getFoundModuleName();
    }

    public void setProgressListener(SetupBLEProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
