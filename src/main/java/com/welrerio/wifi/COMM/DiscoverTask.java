/*
 * Runs one UDP scan for DeviceDiscover off the main thread, using the owner's socket, timers,
 * flags and module map. onPreExecute clears the map and builds the progress timer. doInBackground
 * starts that timer, sends the query twice as a subnet broadcast, then sends it either to every
 * host from 1 to 254 or to the given list, and waits up to waitMs for replies. onPostExecute
 * reports the result and clears the owner's task reference; a cancelled task skips it, so
 * onScanFinished is not called after abort.
 */
package com.welrerio.wifi.COMM;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import utils.AppLog;

import netutil.IpUtils;

/**
 * 依次向设备发送查询请求
 * 最后等待指令接收
 */
class DiscoverTask extends AsyncTask<Void,Integer,Boolean>
{
    final DeviceDiscover owner;
    final boolean deepScan;
    final ArrayList<String> fastIps;

    DiscoverTask(DeviceDiscover owner, boolean deepScan, ArrayList<String> fastIps) {
        this.owner = owner;
        this.deepScan = deepScan;
        this.fastIps = fastIps;
    }






    @Override
    protected Boolean doInBackground(Void... params) {
        AppLog.log("DeviceDiscover doInBackground");

        // Starts the progress timer built in onPreExecute at once, ticking every 100 ms.
        owner.timeoutTimer.schedule(owner.timeoutTask, new Date(),100);

        String localIp = IpUtils.toIpString(owner.localIp);
        String subnetPrefix = IpUtils.toSubnetPrefix(owner.localIp);
        int endIp = 254;
        // The broadcast target is the subnet prefix plus 255. It is sent to twice, with pauses of
        // 1 s and then 0.5 s, before any per-host query.
        String ip =  subnetPrefix + "255";

        try {
            owner.udpSocket.send("HF-A11ASSISTHREAD", ip , 48899);
            AppLog.log("DeviceDiscover SendData ip:"+ ip);
            Thread.sleep(1000);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            return null;
        }

        try {
            owner.udpSocket.send("HF-A11ASSISTHREAD", ip, 48899);
            AppLog.log("DeviceDiscover SendData ip:"+ ip);
            Thread.sleep(500);
        } catch (IOException ex) {
            ex.printStackTrace();
        }catch (InterruptedException e) {
            return null;
        }

        if(deepScan)
        {

            AppLog.log("DeviceDiscover InDepth:"+ owner.waitMs);
            // Sends to hosts 1 to 254 with 10 ms between them and skips this device, so a full
            // sweep takes about 2.5 s; abort sets aborted and stops the loop early.
            for (int i = 1; i<=endIp && !owner.aborted; i++)
            {
                String hostIp = subnetPrefix + String.valueOf(i);
                if(hostIp.equalsIgnoreCase(localIp))
                {
                    continue;
                }
                // try to send out data
                try {
                    Thread.sleep(10);
                    owner.udpSocket.send("HF-A11ASSISTHREAD", hostIp, 48899);
                }
                catch (InterruptedException e)
                {
                    // cancel(true) ends the sweep, even if a new scan has reset aborted.
                    return null;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        else
        {
            AppLog.log("DeviceDiscover Fast:"+ owner.waitMs);
            // fast scan
            try {
                owner.udpSocket.send("HF-A11ASSISTHREAD", ip, 48899);
                AppLog.log("DeviceDiscover SendData ip:"+ ip);
                Thread.sleep(500);

                for(String hostIp : fastIps)
                {
                    if(hostIp.equalsIgnoreCase(localIp))
                    {
                        continue;
                    }
                    owner.udpSocket.send("HF-A11ASSISTHREAD", hostIp, 48899);
                    Thread.sleep(10);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                return null;
            }
        }


        synchronized (owner.waitLock)
        {
            try {
                // Reply collection: after all queries are out, the thread sleeps on waitLock for
                // waitMs, for example 8000 ms in a deep scan. An interrupt from cancel(true) ends
                // the wait, and the isCancelled check below then returns null.
                if(owner.timeoutTimer!= null)
                {
                    owner.waitLock.wait(owner.waitMs);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(this.isCancelled())
        {
            return null;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // An empty result raises the discover count kept in AppSettings.
        if(owner.foundModules.size()==0)
        {
            owner.updateDiscoverCount();
        }
        AppLog.log("Discover task is completed!:"+owner.foundModules.size());
        if(null!=owner.listener)
        {
            owner.listener.onScanFinished(owner, owner.foundModules);
        }
        // With the reference cleared, a later abort has no finished task to cancel.
        owner.discoverTask = null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // The value is elapsed ms since onPreExecute, not a percentage; for example, 4000 four
        // seconds into the scan.
        int p = values[0];
        if(null!=owner.listener)
        {
            owner.listener.onProgressChanged(owner, p);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Wakes any thread still waiting on waitLock.
        synchronized (owner.waitLock)
        {
            owner.waitLock.notify();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AppLog.log("DeviceDiscover onPreExecute");
        owner.foundModules.clear();
        final long startChecking = System.currentTimeMillis();
        owner.timeoutTimer = new Timer();
        owner.timeoutTask = new TimerTask() {
            @Override
            public void run() {
                long elapsed =  System.currentTimeMillis() - startChecking ;
                int progress = (int)(elapsed);
                publishProgress(progress);
                // Once elapsed passes waitMs the timer cancels itself, which ends progress
                // updates.
                if(elapsed >owner.waitMs && owner.timeoutTimer!= null)
                {
                    owner.timeoutTimer.cancel();
                }
            }
        };

    }
}
