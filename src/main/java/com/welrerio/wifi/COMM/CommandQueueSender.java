package com.welrerio.wifi.COMM;

import com.welrerio.wifi.COMM.Protocol.CommandPackageBase;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import utils.AppLog;

/**
 * Sends queued packages one at a time on a timer. New packages go in at index 0 and each tick
 * sends the last one, so they go out oldest first. Nothing is sent until StartSendQuery has
 * created the list.
 */
public abstract class CommandQueueSender {
    /**
     * Default tick period in ms, used by the no-argument StartSendQuery.
     */
    public static int SendData_DelayTime = 80;
    public ArrayList<CommandPackageBase> _queryDataArrayList;
    Timer _timer;
    private Object lock = new Object();
    int _queryMaxCount = 4;

    public CommandQueueSender()
    {

    }

    /**
     * 更改请求的间隔时间
     */
    public void ChangedDelayTime(int delayTime) {
        // Only the timer is replaced; pending packages in the list are kept.
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        _timer = new Timer();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DoSendData();
            }
        }, 0, delayTime);
    }

    /**
     * 重新设置计时器
     */
    public void StartSendQuery() {
        StartSendQuery(SendData_DelayTime, 4);
    }

    /**
     * 重新设置计时器
     */
    public void StartSendQuery(int delayTime, int maxSendCount) {
        _queryMaxCount = maxSendCount;
        // A timer from an earlier start is cancelled, so only one timer sends.
        if (_timer != null) {
            _timer.cancel();
        }
        _timer = new Timer();
        // Starting again replaces the list, so any pending packages are dropped.
        _queryDataArrayList = new ArrayList<CommandPackageBase>();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DoSendData();
            }
        }, 0, delayTime);
    }

    public abstract void TimeToSendCommandPackageBase(CommandPackageBase package1);

    /**
     * 将请求信息加入请求队列
     */
    public void addCommandPackageToQuery(CommandPackageBase package1) {


        synchronized (lock) {
            if (_queryDataArrayList == null) return;
            // When the queue is full, all pending packages are dropped, not only the oldest. With
            // a limit of 4, the fifth add leaves a queue of one.
            if (_queryDataArrayList.size() >= _queryMaxCount) {
                _queryDataArrayList.clear();
            }
            _queryDataArrayList.add(0, package1);
        }

    }




    /**
     * 当发送时间到了，发送数据
     */
    private void DoSendData() {

        synchronized (lock) {
            if (_queryDataArrayList == null) {
                return;
            }


            // The last index holds the oldest package, because adds insert at index 0.
            int count = _queryDataArrayList.size() - 1;
            if (count >= 0) {
                CommandPackageBase package1 = _queryDataArrayList.get(count);
                try {
                    TimeToSendCommandPackageBase(package1);
                } catch (Exception e)
                {
                }

                // The package is removed even if sending threw, so a failing package is never
                // retried.
                _queryDataArrayList.remove(count);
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
        // This takes the same lock as DoSendData, so a send already in progress finishes before
        // the list is set to null. After that, adds and ticks return early.
        synchronized (lock) {
            AppLog.log("in stopSendQuery");
            if (_timer != null) {
                _timer.cancel();
                _timer = null;
            }
            if (_queryDataArrayList != null) {
                _queryDataArrayList.clear();

                _queryDataArrayList = null;
            }
            AppLog.log("out stopSendQuery");
        }
    }



}
