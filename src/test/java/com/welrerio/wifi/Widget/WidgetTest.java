package com.welrerio.wifi.Widget;

import static app.cloud.CloudTestSupport.DEVICE_MAC;
import static app.cloud.CloudTestSupport.await;
import static com.welrerio.wifi.Widget.WidgetHost.icon;
import static com.welrerio.wifi.Widget.WidgetHost.text;
import static com.welrerio.wifi.Widget.WidgetHost.tint;
import static com.welrerio.wifi.Widget.WidgetHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import app.cloud.CloudApi;
import app.cloud.CloudTestSupport;
import com.welrerio.wifi.R;
import java.util.concurrent.TimeUnit;
import model.WidgetItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.cloud.CloudStandIn;
import standin.device.LedDeviceStandIn;
import store.WidgetStore;

/** The home-screen widget as the host drives it: cells drawn from WidgetStore, taps through the cloud. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private LedDeviceStandIn device;
    private CloudStandIn cloud;
    private WidgetHost host;
    private int widget;
    private String groupId;
    private String sceneId;

    @Before
    public void setUp() throws Exception {
        device = CloudTestSupport.startDevice();
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.logIn("ann@example.com");
        await(CloudApi.bindModule(CloudTestSupport.module("Lamp"), "", "SetUp"));
        groupId = WidgetHost.addGroup("Living room");
        sceneId = WidgetHost.addScene("Evening", "71240FA4");
        host = new WidgetHost();
        widget = host.place();
    }

    @After
    public void tearDown() {
        device.close();
        cloud.close();
    }

    /** The widget configuration screen's part: the device, the group and the scene, then the host's update. */
    private void addItems(boolean deviceOn, boolean groupOn, String group) {
        WidgetStore store = WidgetStore.getInstance();
        // The second argument is 1 for the device, 2 for the group and 3 for the scene in every
        // item this class builds.
        WidgetItem lamp = new WidgetItem(widget, 1, DEVICE_MAC, "Lamp", null);
        lamp.setOn(deviceOn);
        store.add(lamp);
        WidgetItem room = new WidgetItem(widget, 2, group, "Living room", null);
        room.setOn(groupOn);
        store.add(room);
        // The scene item always uses the real sceneId, so only the group's id can be swapped for
        // an unknown one.
        store.add(new WidgetItem(widget, 3, sceneId, "Evening", null));
        host.broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widget);
    }

    private View cell(int position) {
        return host.cell(widget, position);
    }

    private void tap(int position) throws Exception {
        host.tap(widget, position);
    }

    private WidgetItem item(int position) {
        // Positions follow the order addItems stored the items in, so 0 is the device, 1 the group
        // and 2 the scene.
        return WidgetStore.getInstance().getItems(widget).get(position);
    }

    @Test
    public void updateDrawsTheStoredItemsAsCells() {
        addItems(false, true, groupId);
        assertEquals(3, host.grid(widget).getAdapter().getCount());
        View lamp = cell(0);
        assertEquals("Lamp", text(lamp, R.id.tv_item_name));
        assertEquals(R.drawable.widget_device, icon(lamp));
        // The device was stored as off, so its icon is expected grey; a device that is on is drawn
        // white, as checked in the device tap test.
        assertEquals(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP), tint(lamp));
        View room = cell(1);
        assertEquals("Living room", text(room, R.id.tv_item_name));
        assertEquals(R.drawable.widget_group, icon(room));
        View scene = cell(2);
        assertEquals("Evening", text(scene, R.id.tv_item_name));
        assertEquals("E", text(scene, R.id.tv_default));
        assertEquals(View.GONE, scene.findViewById(R.id.iv_custom).getVisibility());
    }

    @Test
    public void deviceTapSwitchesTheDeviceFromTheStateTheCloudReads() throws Exception {
        addItems(false, true, groupId);
        // The item is stored as off, yet the first tap must leave the device off, so the switch
        // starts from the power the cloud reports rather than from the stored flag. The second tap
        // turns it back on and the redrawn cell turns white.
        tap(0);
        waitFor(() -> !device.isPowerOn() && !item(0).isOn());
        tap(0);
        waitFor(() -> device.isPowerOn() && item(0).isOn());
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), tint(cell(0)));
    }

    @Test
    public void groupTapSwitchesTheGroupAndRereadsItsDevices() throws Exception {
        addItems(true, true, groupId);
        tap(1);
        // The device cell also ends up off, because the group's devices are read again after the
        // group is switched.
        waitFor(() -> !device.isPowerOn() && !item(1).isOn() && !item(0).isOn());
    }

    @Test
    public void sceneTapRunsTheSceneAndRereadsItsDevices() throws Exception {
        addItems(true, true, groupId);
        tap(2);
        waitFor(() -> !device.isPowerOn() && !item(0).isOn());
        // Only the scene's device is read again, so the group item keeps its stored on state.
        assertTrue(item(1).isOn());
    }

    @Test
    public void deleteDropsTheWidgetsItemsAndOptionsRedrawLater() throws Exception {
        addItems(true, true, groupId);
        View before = host.manager.getViewFor(widget);
        host.broadcast(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, widget);
        // The options change does not redraw at once: the view is unchanged after 2000 ms and
        // replaced after 600 ms more, so the redraw lands between 2 and 2.6 s.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertSame(before, host.manager.getViewFor(widget));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNotSame(before, host.manager.getViewFor(widget));

        // A second widget with its own item checks that deleting one widget drops only that
        // widget's items.
        int other = host.place();
        WidgetStore.getInstance().add(new WidgetItem(other, 3, sceneId, "Evening", null));
        host.broadcast(AppWidgetManager.ACTION_APPWIDGET_DELETED, widget);
        assertTrue(WidgetStore.getInstance().getItems(widget).isEmpty());
        assertEquals(1, WidgetStore.getInstance().getItems(other).size());
    }

    @Test
    public void deviceTheCloudCannotReachIsMarkedOffline() throws Exception {
        addItems(true, true, groupId);
        device.close();
        tap(0);
        waitFor(() -> !item(0).isOnline());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("unreachable"));
        host.broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widget);
        assertEquals(R.mipmap.img_btn_poweroffline, icon(cell(0)));
    }

    @Test
    public void groupTheCloudRefusesKeepsItsStateAndTellsWhy() throws Exception {
        // The cloud does not know this group id, so its refusal text is shown as a toast, and
        // neither the item nor the device changes.
        addItems(true, true, "no-such-group");
        tap(1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("no group no-such-group", ShadowToast.getTextOfLatestToast());
        assertTrue(item(1).isOn());
        assertTrue(device.isPowerOn());
    }

    @Test
    public void widgetDeletedWhileItsReplyIsPendingStaysDeleted() throws Exception {
        addItems(false, true, groupId);
        tap(0);
        // The widget is deleted after the tap but before the reply. The command still reaches the
        // device, while the late reply must not bring the deleted widget's items back, even after
        // 500 ms more.
        host.broadcast(AppWidgetManager.ACTION_APPWIDGET_DELETED, widget);
        waitFor(() -> !device.isPowerOn());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(WidgetStore.getInstance().getItems(widget).isEmpty());
        assertFalse(device.isPowerOn());
    }
}
