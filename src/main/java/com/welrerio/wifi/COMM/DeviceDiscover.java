/*
 * Finds modules on the local network over UDP. startDeepScan opens a socket, installs a receive
 * listener and runs a DiscoverTask that sends the query packets and then waits. Replies are parsed
 * into Module objects, kept in foundModules by MAC address and passed to the listener through the
 * Handler as onFoundModule. abort closes the socket, cancels the task and the progress timer, and
 * is also run at the start of each scan, so a new scan first tears down the previous one.
 */
package com.welrerio.wifi.COMM;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import udp.UdpClient;

import fi.WifiSocketBinder;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import utils.AppLog;
import settings.AppSettings;
import utils.DurationFormatter;

import welrerio.wifi.library.model.Module;

/**
 * 通过UDP广播搜索局域网内的模块
 */

public class DeviceDiscover {

    AsyncTask<Void,Integer,Boolean> discoverTask;
    UdpClient udpSocket;
    DiscoverListener listener;
    /**
     * Time in ms the task waits for replies after sending; startDiscover overwrites it, for
     * example with 8000 for a deep scan.
     */
    int waitMs = 3000;
    int localIp ;

    Timer timeoutTimer;
    TimerTask timeoutTask;
    /**
     * Monitor the task sleeps on for at most waitMs after sending; DiscoverTask.onCancelled
     * notifies it.
     */
    Object waitLock = new Object();

    /**
     * Modules from the current scan keyed by MAC address; DiscoverTask.onPreExecute clears it
     * before each scan.
     */
    HashMap<String, Module> foundModules = new HashMap<>();

    public DeviceDiscover(int ip)
    {
        this.localIp = ip;
    }


    /**
     * 更新搜索次数
     */
    final void updateDiscoverCount()
    {
        // Counts back-to-back scans that found nothing, where each follows the last within 50 s.
        // With the last scan 30 s ago and a count of 2, the count becomes 3; after 60 s it starts
        // again at 1. The time is saved either way. DiscoverTask.onPostExecute calls this only
        // when foundModules is empty.
        AppSettings settings = AppSettings.getInstance();
        long lastTick = settings.getLastDiscoverTime();
        int discoverCount = settings.getDiscoverCount();
        if((System.currentTimeMillis()-lastTick)<(1000*50))
        {
            settings.setDiscoverCount(discoverCount+ 1);
        }
        else
        {
            settings.setDiscoverCount(1);
        }
        settings.setLastDiscoverTime(System.currentTimeMillis());
    }

    public interface DiscoverListener
    {
        void onProgressChanged(DeviceDiscover discoverer, int progress);
        void onScanFinished(DeviceDiscover discoverer, HashMap<String, Module> modules);
        void onFoundModule(DeviceDiscover discoverer, Module module);
    }
    private void startDiscover(int timeoutMs, ArrayList<String> ipList, boolean deepScan) throws SocketException
    {
        this.waitMs = timeoutMs;

        // Tears down any previous scan, then clears the flag that abort just set so the new task's
        // deep-scan loop keeps running.
        abort();

        aborted = false;

        udpSocket = new UdpClient(0);

        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M)
        {
            WifiSocketBinder.getInstance().bind(udpSocket.getSocket());
        }
        udpSocket.start();

        udpSocket.setReceiveListener(new UdpClient.ReceiveListener() {
            @Override
            public void onReceive(byte[] data) {
                String text = new String(data, 0, data.length);
                AppLog.log("discover ReceiveData :" + text);
                // A packet equal to the query text that DiscoverTask sends is skipped rather than
                // parsed as a module reply.
                if (text.equals("HF-A11ASSISTHREAD")) {
                    return;
                }
                Module module = Module.parse(text);
                if (module != null) {
                    if (!DurationFormatter.isValid(module.getType())) {
                        return;
                    }
                    String key = module.getMacAddress();
                    // A repeat reply from the same MAC keeps the first Module, but a message is
                    // still posted, so onFoundModule can fire more than once for one module.
                    if (!foundModules.containsKey(key)) {
                        foundModules.put(key, module);
                    }
                    Message message = handler.obtainMessage(0);
                    message.obj = module;
                    handler.sendMessage(message);
                }
            }
        });

        discoverTask = new DiscoverTask(this,deepScan, ipList);
        discoverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    boolean aborted = false;
    public void abort()
    {
        aborted = true;
        AppLog.log("DeviceDiscover abort() ");
        try
        {
            if(udpSocket!= null)
            {
                udpSocket.close();
            }
        }
        catch (Exception ee)
        {

        }
        if(discoverTask!= null && (!discoverTask.isCancelled()))
        {
            discoverTask.cancel(true);
        }
        if(timeoutTimer!= null)
        {
            try
            {
                timeoutTimer.cancel();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * 开始深度扫描
     */

    public void startDeepScan() throws SocketException {

        AppLog.log("开始深度扫描");
        startDiscover(8000, new ArrayList<String>(), true);

    }

    public void setListener(DiscoverListener listener) {
        this.listener = listener;
    }

    /**
     * Hands onFoundModule calls from the receive callback to the thread whose Looper this Handler
     * took when the object was built.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0:
                {
                    Module module = (Module) msg.obj;
                    if(null!=listener)
                    {
                        listener.onFoundModule(DeviceDiscover.this, module);
                    }

                }
                break;
            }
        }
    };





}
