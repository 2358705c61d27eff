/*
 * Shared timing for setup checks. startTimer runs a one-second Timer that updates progress, posts
 * onCheckTick to the Handler's thread, and ends the check once the limit passes. finishCheck marks
 * the check finished, sets progress to 1, stops the timer and posts a message, so the listener is
 * called once on the Handler's thread.
 */
package com.welrerio.wifi.COMM;

import android.os.Handler;
import android.os.Message;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import utils.AppLog;

public abstract class SetupCheckerBase {
    public interface CheckerCallback {
        /**
         * 设置检测完成 已根据状态 自行管理定时器的停止和相关数据的清理
         */
        public void onCheckFinished(SetupCheckerBase checker);
    }
    protected abstract void onCheckTick();
    CheckerCallback listener;
    Timer timer;
    int timeoutMs = 18000;
    float progress = 0;
    boolean finished = false;
    public float getProgress() {
        return progress;
    }
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                {
                    if(null!=listener)
                    {
                        listener.onCheckFinished(SetupCheckerBase.this);
                        listener = null;
                    }
                }
                break;
            }
        }
    };
    protected synchronized void finishCheck()
    {
        // Repeat calls, such as a timeout racing a success callback, return here so the listener
        // is not notified twice; nothing in this class resets finished.
        if (finished)
        {
            return;
        }
        finished = true;
        progress = 1;
        cancelTimer();
        Message m = handler.obtainMessage(1);
        handler.sendMessage(m);
    }
    public void setListener(CheckerCallback listener)
    {
        this.listener = listener;
    }
    protected void startTimer(int timeoutMs)
    {
        cancelTimer();
        timer = new Timer();
        this.timeoutMs = timeoutMs;
        final long startMs = System.currentTimeMillis();
        TimerTask task = new TimerTask() {
            long elapsed = 0;
            @Override
            public void run() {
                elapsed = System.currentTimeMillis() - startMs ;
                int limitMs = SetupCheckerBase.this.timeoutMs;
                if(elapsed <= limitMs) {
                    // Progress is the elapsed fraction of the limit; for example, 5000 ms of 20000
                    // ms gives 0.25.
                    progress = elapsed * 1.0f /limitMs * 1;
                    AppLog.log("SetupCheckerBase startTimer:"+ progress);
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run() {
                            onCheckTick();
                        }
                    });
                } else {
                    try
                    {
                        // Past the limit the timer stops and the check ends the same way as on
                        // success; subclasses tell the two apart by their own result flags.
                        timer.cancel();
                    }
                    catch (Exception e) {

                    }
                    finishCheck();
                }
            }
        };
        timer.schedule(task,new Date(),1000);
    }
    /**
     * The field is left set after cancelling; startTimer cancels it again and replaces it.
     */
    public void cancelTimer()
    {
        if(null!=timer)
        {
            timer.cancel();
        }
    }
}
