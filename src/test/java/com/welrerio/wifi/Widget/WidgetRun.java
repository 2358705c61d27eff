package com.welrerio.wifi.Widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.TextView;
import app.cloud.CloudApi;
import app.cloud.CloudTestSupport;
import app.timer.CommandBuilder;
import com.welrerio.wifi.LanTestSupport;
import com.welrerio.wifi.R;
import java.util.concurrent.TimeUnit;
import model.WidgetItem;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import standin.cloud.CloudStandIn;
import standin.device.LedDeviceStandIn;
import store.WidgetStore;
import z1.HexUtils;

/**
 * The widget command (README): with the device stand-in and the cloud stand-in running, and an
 * account logged in that the device, a group of it and a scene are bound to, places a home-screen
 * widget, adds the device, the group and the scene to it through WidgetStore (as the widget's
 * configuration screen would), lets the host update it, then taps each cell by the broadcast its
 * template makes, printing the cells and the device stand-in's power after each step.
 * Not a test (surefire skips the name); main() runs it through JUnit for the Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRun {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(WidgetRun.class, "run"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        LedDeviceStandIn device = LanTestSupport.startDevice(4);
        CloudStandIn cloud = CloudTestSupport.startCloud();
        try {
            CloudTestSupport.logIn("demo@example.com");
            CloudTestSupport.await(CloudApi.bindModule(CloudTestSupport.module("Lamp"), "", "SetUp"));
            String group = WidgetHost.addGroup("Living room");
            String scene = WidgetHost.addScene("Evening", HexUtils.toHex(CommandBuilder.getPowerCommand(false, false)));
            WidgetHost host = new WidgetHost();
            int widget = host.place();
            WidgetStore store = WidgetStore.getInstance();
            store.add(new WidgetItem(widget, 1, LanTestSupport.MAC, "Lamp", null));
            store.add(new WidgetItem(widget, 2, group, "Living room", null));
            store.add(new WidgetItem(widget, 3, scene, "Evening", null));
            host.broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widget);
            print("widget " + widget + " after the host's update", host, widget, device);
            for (int i = 0; i < 3; i++) {
                String name = WidgetHost.text(host.cell(widget, i), R.id.tv_item_name);
                host.tap(widget, i);
                // the replies, and the provider's delays (1.5 s before a group's or scene's devices are re-read)
                for (int step = 0; step < 80; step++) {
                    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                    Thread.sleep(25);
                }
                print("after tapping " + name, host, widget, device);
            }
        } finally {
            cloud.close();
            device.close();
        }
    }

    private static void print(String title, WidgetHost host, int widget, LedDeviceStandIn device) {
        System.out.println("== " + title);
        for (int i = 0; i < host.grid(widget).getAdapter().getCount(); i++) {
            View cell = host.cell(widget, i);
            TextView letter = cell.findViewById(R.id.tv_default);
            String look = letter != null ? "letter " + letter.getText()
                    : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(WidgetHost.icon(cell)) + ", " + tint(cell);
            System.out.println("  cell " + i + ": " + WidgetHost.text(cell, R.id.tv_item_name) + " (" + look + ")");
        }
        System.out.println("  device stand-in " + LanTestSupport.MAC + ": power " + (device.isPowerOn() ? "on" : "off"));
    }

    private static String tint(View cell) {
        Object tint = WidgetHost.tint(cell);
        if (new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP).equals(tint)) return "white";
        return new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP).equals(tint) ? "grey" : "untinted";
    }
}
