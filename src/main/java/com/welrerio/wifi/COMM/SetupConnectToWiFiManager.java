/*
 * Runs Wi-Fi setup as four stages in a fixed order: network change check, router connection,
 * device discovery, then remote authorization. A one-second Timer drives checkProgress. Each tick
 * starts the current stage's checker once, through the handler, and posts weighted progress.
 * Checker callbacks set the done flags that let ticks advance, and they call finish. finish is
 * synchronized and guarded, so only the first outcome is delivered. All listener calls go through
 * one handler, in the order they were posted. The listener also hears when the network has changed
 * and when the discovered device's IP is known.
 */
package com.welrerio.wifi.COMM;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.WifiInfo;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SetupConnectToWiFiManager {
    WifiInfo wifiInfo;
    BaseDeviceInfo device ;
    String ssid;
    String securityId;
    String routerPassword;
    /**
     * Passed unchanged to the discovery and remote checkers.
     */
    String deviceKey;
    boolean localOnly;

    SetupNetworkChangeChecker networkChecker;
    SetupNetworkToRouterChecker routerChecker;
    SetupDiscoverDeviceChecker deviceChecker;
    SetupRemoteAuthorizeChecker remoteChecker;

    Timer progressTimer;

    private SetupConnectToWiFiManager manager=this;
    /**
     * The started flags make sure each checker is created once, even though ticks keep arriving
     * while its stage runs.
     */
    private boolean networkStarted=false;
    private boolean routerStarted=false;
    private boolean deviceStarted=false;
    private boolean remoteStarted=false;

    /**
     * localDone marks the end of the network-change stage. Like the other done flags, it is set in
     * a checker callback and read by the timer thread.
     */
    private boolean localDone;
    private boolean routerDone;
    private boolean deviceDone;
    private boolean remoteDone;

    /**
     * Once true, any further finish calls are ignored.
     */
    Boolean finished = false;

    public enum FinishedType {
        FinishedType_NetworkNotChange,
        FinishedType_NetworkToRouterFailed,
        FinishedType_DiscorveDeviceFailed,
        FinishedType_Success,
        FinishedType_Success_RemoteOnly,
        FinishedType_Success_LocalOnly,
    }

    public interface SetupProgressListener{
        public void onWifiReady();
        public void onIpReceived( SetupConnectToWiFiManager manager, String ip);
        public void onProgress(SetupConnectToWiFiManager manager,float progress);
        public void onFinished(SetupConnectToWiFiManager manager,FinishedType finishedType);
    }
    SetupProgressListener progressListener=null;


    public SetupConnectToWiFiManager(WifiInfo wifiInfo,String ssid,  BaseDeviceInfo device, String routerPassword,String securityId,String deviceKey,boolean localOnly)
    {
        this.wifiInfo=wifiInfo;
        this.ssid=ssid;
        this.device=device;
        this.securityId=securityId;
        this.routerPassword=routerPassword;
        this.localOnly=localOnly;
        this.deviceKey=deviceKey;
    }

    /**
     * Synchronized because callbacks from several checkers can race to finish. The queued progress
     * of 1 reaches the listener before onFinished does.
     */
    private synchronized void finish(FinishedType finishedType)
    {
        if(finished) return;
        finished=true;
        postProgress(1F);
        stopTimer();
        Message msg=handler.obtainMessage(1);
        msg.obj=finishedType;
        handler.sendMessage(msg);
    }

    /**
     * Bound to the looper of the thread that constructs the manager. Message 0 carries a Float
     * progress, 1 a FinishedType, 2 an IP String, and 3 no data, signalling that the Wi-Fi is
     * ready.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {

                switch(msg.what)
                {
                    case 0:
                    {
                        Float progress=(Float)msg.obj;
                        if(progressListener!=null)
                            progressListener.onProgress(manager,progress);
                        break;
                    }
                    case 1:
                    {

                        FinishedType finishedType=(FinishedType)msg.obj;
                        if(progressListener!=null)
                            progressListener.onFinished(manager,finishedType);
                        break;
                    }
                    case 2:
                    {
                        String ip=(String)msg.obj;
                        if(progressListener!=null)
                            progressListener.onIpReceived(manager,ip);
                        break;
                    }
                    case 3:
                    {
                        if(progressListener!=null)
                            progressListener.onWifiReady();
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

    /**
     * Sends message 3 with no payload. The listener's onWifiReady takes no arguments.
     */
    private synchronized void notifyWifiReady()
    {

        Message msg=handler.obtainMessage(3);
        handler.sendMessage(msg);
    }

    private void startNetworkChecker(){
        networkChecker=new SetupNetworkChangeChecker(ssid);
        networkChecker.setListener(new SetupCheckerBase.CheckerCallback() {
            @Override
            public void onCheckFinished(SetupCheckerBase checker) {
                localDone=true;
                SetupNetworkChangeChecker ch= (SetupNetworkChangeChecker)checker;
                // If the network did not change, setup stops with NetworkNotChange. Otherwise the
                // listener is told the Wi-Fi is ready, and the next tick starts the router stage.
                if(!ch.changed)
                {
                    manager.finish(FinishedType.FinishedType_NetworkNotChange);
                }
                else{
                    notifyWifiReady();
                }

            }
        });
        networkChecker.startChecking();

    }

    private void startRouterChecker() {
        routerChecker=new SetupNetworkToRouterChecker(wifiInfo,routerPassword);
        routerChecker.setListener(new SetupCheckerBase.CheckerCallback() {
            @Override
            public void onCheckFinished(SetupCheckerBase checker) {
                routerDone=true;
                SetupNetworkToRouterChecker ch= (SetupNetworkToRouterChecker)checker;
                // Only a failure finishes here. On success the device stage begins on the next
                // tick.
                if(!ch.connected)
                {
                    manager.finish(FinishedType.FinishedType_NetworkToRouterFailed);
                }
            }
        });
        // API 29 (Android 10) and newer use startChecking; older releases use connectAndCheck.
        if(Build.VERSION.SDK_INT>=29)
        {
            routerChecker.startChecking();
        }
        else{
            routerChecker.connectAndCheck();
        }

    }

    private void startDeviceChecker() {
        deviceChecker=new SetupDiscoverDeviceChecker(wifiInfo.getSsid(),ssid, device, securityId, deviceKey, localOnly);
        deviceChecker.setListener(new SetupCheckerBase.CheckerCallback() {
            @Override
            public void onCheckFinished(SetupCheckerBase checker) {
                deviceDone=true;
                SetupDiscoverDeviceChecker ch= (SetupDiscoverDeviceChecker)checker;
                // In local-only mode the remote stage is skipped by marking it done, so the
                // discovery result alone decides the outcome.
                if(manager.localOnly){
                    manager.remoteDone=true;
                    if(ch.found){
                        manager.finish(FinishedType.FinishedType_Success_LocalOnly);
                    }
                    else{
                        manager.finish(FinishedType.FinishedType_DiscorveDeviceFailed);
                    }


                }
                else {
                    // When the device was found or authorized, return without finishing, so the
                    // remote stage starts on the next tick. The IP is only reported when the
                    // device was found.
                    if(ch.found ||ch.authorized)
                    {
                        if(ch.found){
                            String ip= manager.getResultIp();
                            // A null or empty IP posts nothing, so onIpReceived never
                            // sees an empty string.
                            if(ip!=null && !ip.isEmpty()){
                                manager.postIp(ip);
                            }
                        }
                        return;
                    }
                    manager.finish(FinishedType.FinishedType_DiscorveDeviceFailed);
                }

            }
        });
        deviceChecker.startChecking();

    }

    private void startRemoteChecker() {
        // Discovery is stopped before the remote checker starts. Its authorized flag lets the
        // remote checker finish at once when the device is already authorized.
        if(deviceChecker!=null){
            deviceChecker.stopChecking();
        }
        remoteChecker=new SetupRemoteAuthorizeChecker(device, securityId, deviceKey);
        remoteChecker.setListener(checker -> onRemoteChecked(checker));
        // Relies on deviceChecker being set, which holds because this stage starts only after
        // deviceDone.
        remoteChecker.startChecking(deviceChecker.authorized);
    }

    private float networkProgress()
    {
        if(networkChecker==null) return 0F;
        return networkChecker.getProgress();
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
        // Returns 1 once remoteDone is set, even when no remote checker exists, as in local-only
        // mode.
        if(remoteDone) return 1F;
        if(remoteChecker==null) return 0F;
        return remoteChecker.getProgress();
    }

    private void onRemoteChecked(SetupCheckerBase checker)
    {
        remoteDone=true;
        FinishedType finishedType=FinishedType.FinishedType_Success;
        // Authorized and found gives Success. Authorized only gives RemoteOnly. Any other case
        // gives LocalOnly.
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

    private void checkProgress()
    {
        // Stage weights are 0.1, 0.3, 0.3 and 0.3, for a total of 1.
        float progress=0F;
        if(!localDone){
            if(!networkStarted){
                networkStarted=true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.startNetworkChecker();
                    }
                });
            }
            float localProgress=this.networkProgress();//:0.1
            // Example: network progress 0.4 gives 0.04. A stage at 1 whose callback has not fired
            // yet posts nothing on this tick.
            if(localProgress<1F){
                progress=0.1F*localProgress;// 0.1
            }
            else{
                return;
            }
        }
        else if(!routerDone){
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
            if(routerProgress<1F){
                progress=0.1F+0.3F*routerProgress;// 0.1 ~ 0.4
            }
            else{
                return;
            }
        }
        else if(!deviceDone){
            if(!deviceStarted){
                deviceStarted=true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.startDeviceChecker();
                    }
                });
            }
            float deviceProgress=this.deviceProgress();// :0.3
            if(deviceProgress<1F){
                // Example: device progress 0.5 gives 0.4 + 0.15 = 0.55.
                progress=0.1F+0.3F+0.3F*deviceProgress;// 0.4 ~ 0.7
            }
            else{
                return;
            }
        }
        else if(!remoteDone){
            if(!remoteStarted){
                remoteStarted=true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.startRemoteChecker();
                    }
                });
            }
            float remoteProgress=this.remoteProgress();//:0.3
            if(remoteProgress<1F){
                // Example: remote progress 0.2 gives 0.7 + 0.06 = 0.76.
                progress=0.1F+0.3F+0.3F+0.3F*remoteProgress;
            }
            else{
                return;
            }
        }
        else{
            // All stages are done, so the timer is stopped and no progress is posted.
            stopTimer();
            return;
        }
        postProgress(progress);
    }

    /**
     * Sends message 2 carrying the IP string.
     */
    private synchronized void postIp(String ip)
    {
        Message msg=handler.obtainMessage(2);
        msg.obj=ip;
        handler.sendMessage(msg);
    }

    public void setProgressListener(SetupProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void start()
    {
        // Cancelling first keeps a repeated start from running two timers. A fresh Timer is needed
        // because a cancelled one cannot be rescheduled.
        stopTimer();
        progressTimer=new Timer();
        TimerTask task =new TimerTask() {
            @Override
            public void run() {
                manager.checkProgress();
            }
        };

        // The first tick fires at once, then another every 1000 ms.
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
        if(deviceChecker==null) return "";
        // Returns an empty string when discovery has not started or has not found a module.
        // Otherwise it returns the found module's IP address.
        return deviceChecker.foundModule == null ? "" : deviceChecker.foundModule.getIpAddress();
    }

}
