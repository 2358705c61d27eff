package com.welrerio.wifi.COMM;

import com.welrerio.wifi.COMM.Protocol.CommandPackageBase;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import utils.AppLog;

/**
 * Sends queued packages one at a time on a timer. New packages go in at index 0 and each tick
 * sends the last one, so they go out oldest first. Nothing is sent until startSendQuery has
 * created the list.
 */
public abstract class CommandQueueSender {
    /**
     * Default tick period in ms, used by the no-argument startSendQuery.
     */
    public static int defaultDelayTime = 80;
    public ArrayList<CommandPackageBase> packageQueue;
    Timer _timer;
    private Object lock = new Object();
    int maxQueueSize = 4;

    public CommandQueueSender()
    {

    }

    /**
     * 更改请求的间隔时间
     */
    public void changeDelayTime(int delayTime) {
        // Only the timer is replaced; pending packages in the list are kept.
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        _timer = new Timer();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendNext();
            }
        }, 0, delayTime);
    }

    /**
     * 重新设置计时器
     */
    public void startSendQuery() {
        startSendQuery(defaultDelayTime, 4);
    }

    /**
     * 重新设置计时器
     */
    public void startSendQuery(int delayTime, int maxQueueSize) {
        this.maxQueueSize = maxQueueSize;
        // A timer from an earlier start is cancelled, so only one timer sends.
        if (_timer != null) {
            _timer.cancel();
        }
        _timer = new Timer();
        // Starting again replaces the list, so any pending packages are dropped.
        packageQueue = new ArrayList<CommandPackageBase>();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendNext();
            }
        }, 0, delayTime);
    }

    public abstract void sendCommandPackage(CommandPackageBase commandPackage);

    /**
     * 将请求信息加入请求队列
     */
    public void addCommandPackageToQuery(CommandPackageBase commandPackage) {


        synchronized (lock) {
            if (packageQueue == null) return;
            // When the queue is full, all pending packages are dropped, not only the oldest. With
            // a limit of 4, the fifth add leaves a queue of one.
            if (packageQueue.size() >= maxQueueSize) {
                packageQueue.clear();
            }
            packageQueue.add(0, commandPackage);
        }

    }




    /**
     * 当发送时间到了，发送数据
     */
    private void sendNext() {

        synchronized (lock) {
            if (packageQueue == null) {
                return;
            }


            // The last index holds the oldest package, because adds insert at index 0.
            int count = packageQueue.size() - 1;
            if (count >= 0) {
                CommandPackageBase commandPackage = packageQueue.get(count);
                try {
                    sendCommandPackage(commandPackage);
                } catch (Exception e)
                {
                }

                // The package is removed even if sending threw, so a failing package is never
                // retried.
                packageQueue.remove(count);
            }
        }


    }



    public void stop() {

        stopSendQuery();
        AppLog.log("stopSendQuery");
    }

    /**
     * 停止定时功能
     */
    private void stopSendQuery() {

        AppLog.log("warit in stopSendQuery");
        // This takes the same lock as sendNext, so a send already in progress finishes before
        // the list is set to null. After that, adds and ticks return early.
        synchronized (lock) {
            AppLog.log("in stopSendQuery");
            if (_timer != null) {
                _timer.cancel();
                _timer = null;
            }
            if (packageQueue != null) {
                packageQueue.clear();

                packageQueue = null;
            }
            AppLog.log("out stopSendQuery");
        }
    }



}
