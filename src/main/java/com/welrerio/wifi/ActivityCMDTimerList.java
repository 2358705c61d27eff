/*
 * Shows the timers of a device group. onCreate sets up the toolbar, clock line and an empty list,
 * then loadTimers fetches from the first group device on a background thread and posts the result
 * to showTimers on the UI thread. The clock and the list are filled from one fetch; each timer
 * appears only as a numbered row, without its details.
 */
package com.welrerio.wifi;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.TimerDetailItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.timer.TimerCommands;
import result.AsyncResult;
import timer.TimerListResult;

/**
 * The timers of a device group (extras as its control screen's): reads the first device's clock
 * and its switched-on timers and lists them.
 */
public class ActivityCMDTimerList extends ActivityCMDBase {
    private TextView clockText;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getDeviceTitle());
        setupToolbar(toolbar);
        clockText = findViewById(R.id.tv_device_clock);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.lv_timers);
        list.setAdapter(adapter);
        loadTimers();
    }

    private void loadTimers() {
        // With no reachable group device nothing is fetched and the clock line reports the device
        // as unreachable.
        if (getGroupDevices().isEmpty()) {
            clockText.setText(R.string.timer_device_unreachable);
            return;
        }
        BaseDeviceInfo device = getGroupDevices().get(0);
        showLoading();
        // The fetch runs off the UI thread, and the result is handed back through runOnUiThread
        // because views may only be touched there.
        new Thread(() -> {
            AsyncResult<TimerListResult> result = TimerCommands.getTimers(device);
            runOnUiThread(() -> showTimers(result));
        }, "timer-list").start();
    }

    private void showTimers(AsyncResult<TimerListResult> result) {
        hideLoading();
        // A null result is shown the same way as an empty group, with the list left unchanged.
        if (result.getResult() == null) {
            clockText.setText(R.string.timer_device_unreachable);
            return;
        }
        TimerListResult timers = result.getResult();
        // Locale.US keeps the formatted digits Western whatever the phone's language.
        clockText.setText(getString(R.string.timer_device_clock,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(timers.clock.getTime())));
        // Cleared first so a repeated load replaces the rows rather than appending.
        adapter.clear();
        // Rows are numbered from 1, so three timers give rows 1, 2 and 3.
        int number = 1;
        for (TimerDetailItem ignored : timers.timers) {
            adapter.add(getString(R.string.timer_item, number++));
        }
        ((ListView) findViewById(R.id.lv_timers)).setEmptyView(findViewById(R.id.tv_no_timers));
    }
}
