package com.welrerio.wifi.Widget;

import static app.cloud.CloudTestSupport.DEVICE_MAC;
import static app.cloud.CloudTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import app.cloud.CloudApi;
import app.cloud.CloudTestSupport;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.R;
import com.welrerio.wifi.WebService.Models.SOAddGroup;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;
import com.welrerio.wifi.WebService.Models.SOSaveSceneDetailItem;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import model.WidgetItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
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
    private Context context;
    private ShadowAppWidgetManager host;
    private int widget;
    private String groupId;
    private String sceneId;

    @Before
    public void setUp() throws Exception {
        device = CloudTestSupport.startDevice();
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.logIn("ann@example.com");
        await(CloudApi.bindModule(CloudTestSupport.module("Lamp"), "", "SetUp"));
        SOAddGroup add = new SOAddGroup();
        add.groupName = "Living room";
        add.macAddresses = Collections.singletonList(DEVICE_MAC);
        groupId = await(CloudApi.addUserGroup(add)).groupUniID;
        SOSaveSceneDetailItem detail = new SOSaveSceneDetailItem();
        detail.sceneUniId = sceneId = await(CloudApi.saveScene(new SceneItem("", "Evening", "md5", "png"))).sceneUniId;
        SODataCommandItem off = new SODataCommandItem();
        off.macAddress = DEVICE_MAC;
        off.hexData = "71240FA4";
        detail.items = Collections.singletonList(off);
        await(CloudApi.saveSceneDetail(detail));
        context = RuntimeEnvironment.getApplication();
        host = shadowOf(AppWidgetManager.getInstance(context));
        host.setAlwaysRecreateViewsDuringUpdate(true);
        widget = host.createWidget(WidgetProvider.class, R.layout.widget_layout);
    }

    @After
    public void tearDown() {
        device.close();
        cloud.close();
    }

    /** The widget configuration screen's part: the device, the group and the scene, then the host's update. */
    private void addItems(boolean deviceOn, boolean groupOn, String group) {
        WidgetStore store = WidgetStore.getInstance();
        WidgetItem lamp = new WidgetItem(widget, 1, DEVICE_MAC, "Lamp", null);
        lamp.setOn(deviceOn);
        store.add(lamp);
        WidgetItem room = new WidgetItem(widget, 2, group, "Living room", null);
        room.setOn(groupOn);
        store.add(room);
        store.add(new WidgetItem(widget, 3, sceneId, "Evening", null));
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widget);
    }

    private void broadcast(String action, int id) {
        context.sendBroadcast(new Intent(action).setComponent(new ComponentName(context, WidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        ShadowLooper.idleMainLooper();
    }

    private GridView grid() {
        return host.getViewFor(widget).findViewById(R.id.gv);
    }

    private View cell(int position) {
        return grid().getAdapter().getView(position, null, grid());
    }

    /** A tap as the host handles it: the cell (marked as a collection item) in the grid, clicked. */
    private void tap(int position) throws Exception {
        GridView grid = grid();
        RemoteViews views = (RemoteViews) grid.getAdapter().getItem(position);
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View cell = views.apply(context, grid);
        Method add = ViewGroup.class.getDeclaredMethod("addViewInLayout", View.class, int.class, ViewGroup.LayoutParams.class);
        add.setAccessible(true);
        add.invoke(grid, cell, 0, new AbsListView.LayoutParams(-1, -2));
        grid.performItemClick(cell, position, position);
    }

    private WidgetItem item(int position) {
        return WidgetStore.getInstance().getItems(widget).get(position);
    }

    /** Runs the main looper (its clock too, for the provider's delays) until done holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int icon(View cell) {
        return shadowOf(((ImageView) cell.findViewById(R.id.iv_item_icon)).getDrawable()).getCreatedFromResId();
    }

    private static Object tint(View cell) {
        return ((ImageView) cell.findViewById(R.id.iv_item_icon)).getColorFilter();
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void updateDrawsTheStoredItemsAsCells() {
        addItems(false, true, groupId);
        assertEquals(3, grid().getAdapter().getCount());
        View lamp = cell(0);
        assertEquals("Lamp", text(lamp, R.id.tv_item_name));
        assertEquals(R.drawable.widget_device, icon(lamp));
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
        waitFor(() -> !device.isPowerOn() && !item(1).isOn() && !item(0).isOn());
    }

    @Test
    public void sceneTapRunsTheSceneAndRereadsItsDevices() throws Exception {
        addItems(true, true, groupId);
        tap(2);
        waitFor(() -> !device.isPowerOn() && !item(0).isOn());
        assertTrue(item(1).isOn());
    }

    @Test
    public void deleteDropsTheWidgetsItemsAndOptionsRedrawLater() throws Exception {
        addItems(true, true, groupId);
        View before = host.getViewFor(widget);
        broadcast(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, widget);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertSame(before, host.getViewFor(widget));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNotSame(before, host.getViewFor(widget));

        int other = host.createWidget(WidgetProvider.class, R.layout.widget_layout);
        WidgetStore.getInstance().add(new WidgetItem(other, 3, sceneId, "Evening", null));
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DELETED, widget);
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
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widget);
        assertEquals(R.mipmap.img_btn_poweroffline, icon(cell(0)));
    }

    @Test
    public void groupTheCloudRefusesKeepsItsStateAndTellsWhy() throws Exception {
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
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DELETED, widget);
        waitFor(() -> !device.isPowerOn());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(WidgetStore.getInstance().getItems(widget).isEmpty());
        assertFalse(device.isPowerOn());
    }
}
