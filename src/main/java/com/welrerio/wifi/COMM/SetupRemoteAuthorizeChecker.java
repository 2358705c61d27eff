/*
 * Registers the device with the cloud through CloudApi.bindModule and reports the result as its
 * authorized flag. If the device is already authorized, startChecking finishes at once. Otherwise
 * it arms the base timer with 20000 and starts uploading. Each failed request schedules another
 * upload 5000 ms later, until the checker finishes. finishCheck cancels any retry still pending.
 * The retry runnable is guarded by a lock that it shares with the error callback.
 */
package com.welrerio.wifi.COMM;

import android.os.Handler;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import java.util.TimeZone;

import app.cloud.CloudApi;

import callback.RequestErrorCallback;

import utils.AppLog;

public class SetupRemoteAuthorizeChecker extends SetupCheckerBase {

        SetupRemoteAuthorizeChecker lock=this;
        /**
         * Set by startChecking when authorization already exists, or by the cloud reply. The
         * managers read it after the check finishes.
         */
        Boolean authorized=false;
        BaseDeviceInfo device=null;
        String securityId="";
        /**
         * Filled from the third constructor argument and sent as the module's firmwareVer.
         */
        String firmwareVer="";
        public SetupRemoteAuthorizeChecker(BaseDeviceInfo device,String securityId,String firmwareVer)
        {

            this.device=device;
            this.securityId=securityId;
            this.firmwareVer=firmwareVer;
        }

        private Handler handler=new Handler();
        private Runnable retryTask;
        private void onAuthorized(Boolean success)
        {
            AppLog.log("======================SetupRemoteAuthorizeChecker saveAuthorizationUserAnsy uccessful" );
            // The reply's value is stored whether true or false, and the check ends either way.
            authorized=success;
            finishCheck();
        }

        private void uploadAuthorization() {
            AppLog.log("======================SetupRemoteAuthorizeChecker saveAuthorizationUserAnsy" );
            // Stops the retry chain once the check has finished.
            if(finished) return;

            SOModuleItem module=new SOModuleItem();
            module.deviceType=device.getDeviceType();
            module.ledVersionNum=device.getLedVersionNum();
            // Reads moduleId from getModuleInfo without a null check, so the device must already
            // carry module info.
            module.moduleID=device.getModuleInfo().moduleId;
            module.macAddress=device.getMacAddress();
            module.deviceName=device.getName();

            TimeZone timeZone = TimeZone.getDefault();
            module.timeZoneID=timeZone.getID();
            // TimeZone reports milliseconds, so dividing by 1000 sends seconds. For example, a raw
            // offset of 3600000 becomes 3600.
            module.dstOffset=timeZone.getDSTSavings()/1000;
            module.rawOffset=timeZone.getRawOffset() /1000;
            module.firmwareVer=firmwareVer;

            CloudApi.bindModule(module,securityId,"SetUp").subscribe(authorized -> onAuthorized(authorized), new RequestErrorCallback() {


                private void retry()
                {
                    uploadAuthorization();
                    synchronized (lock)
                    {
                        // Cleared after the new upload is issued, so finishCheck has no stale
                        // runnable to remove.
                        retryTask=null;
                    }
                }

                @Override
                public void onError(RequestErrorException e) {
                    AppLog.log("======================SetupDiscorveDeviceChecker saveAuthorizationUserAnsy Error:" +e.getMessage());
                    if(finished)return;
                    synchronized (lock)
                    {
                        // retry the upload after five seconds
                        retryTask=()->retry();
                        // Storing the runnable lets finishCheck cancel a retry that is still
                        // queued.
                        handler.postDelayed(retryTask,5000);
                    }

                }
            });
        }

        @Override
        protected synchronized void onCheckTick() {

        }
        @Override
        protected void finishCheck() {
            // The base finish runs before any pending retry is removed from the handler.
            super.finishCheck();
            synchronized (lock){
                if(retryTask!=null){
                    handler.removeCallbacks(retryTask);
                }
            }
        }
        public void startChecking(Boolean authorized)
        {
            AppLog.log("======================SetupRemoteAuthorizeChecker startChecking" );
            if(authorized)
            {
                this.authorized=true;
                finishCheck();
            }
            else{
                // The 20000 value goes to the base class timer before the first upload is sent.
                startTimer(20000);
                uploadAuthorization();
            }
        }
}
