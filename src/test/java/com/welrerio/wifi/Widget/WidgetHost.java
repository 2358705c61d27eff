package com.welrerio.wifi.Widget;

import static app.cloud.CloudTestSupport.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the launcher for the widget tests and the widget command: places widgets, sends them the
 * AppWidget broadcasts, draws their cells through WidgetService and taps them. Each update redraws
 * the widget from scratch, so the grid's factory reads the store again.
 */
final class WidgetHost {
    final Context context = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(context));

    WidgetHost() {
        manager.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /** A new widget of the app's provider (the host calls its onUpdate). */
    int place() {
        return manager.createWidget(WidgetProvider.class, R.layout.widget_layout);
    }

    /** An AppWidget broadcast for one widget, delivered to the provider. */
    void broadcast(String action, int widget) {
        context.sendBroadcast(new Intent(action).setComponent(new ComponentName(context, WidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        ShadowLooper.idleMainLooper();
    }

    GridView grid(int widget) {
        return manager.getViewFor(widget).findViewById(R.id.gv);
    }

    View cell(int widget, int position) {
        GridView grid = grid(widget);
        return grid.getAdapter().getView(position, null, grid);
    }

    /** A tap as the host handles it: the cell, marked as a collection item, clicked in its grid. */
    void tap(int widget, int position) throws Exception {
        GridView grid = grid(widget);
        RemoteViews views = (RemoteViews) grid.getAdapter().getItem(position);
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View cell = views.apply(context, grid);
        Method add = ViewGroup.class.getDeclaredMethod("addViewInLayout", View.class, int.class, ViewGroup.LayoutParams.class);
        add.setAccessible(true);
        add.invoke(grid, cell, 0, new AbsListView.LayoutParams(-1, -2));
        grid.performItemClick(cell, position, position);
    }

    /** Runs the main looper (its clock too, for the provider's delays) until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A group of the device stand-in, as the app's group page makes it in the cloud. */
    static String addGroup(String name) {
        SOAddGroup add = new SOAddGroup();
        add.groupName = name;
        add.macAddresses = Collections.singletonList(CloudTestSupport.DEVICE_MAC);
        return await(CloudApi.addUserGroup(add)).groupUniID;
    }

    /** A scene that sends the device stand-in one command (hex), as the app's scene page makes it. */
    static String addScene(String name, String hex) {
        SOSaveSceneDetailItem detail = new SOSaveSceneDetailItem();
        detail.sceneUniId = await(CloudApi.saveScene(new SceneItem("", name, "md5", "png"))).sceneUniId;
        SODataCommandItem command = new SODataCommandItem();
        command.macAddress = CloudTestSupport.DEVICE_MAC;
        command.hexData = hex;
        detail.items = Collections.singletonList(command);
        await(CloudApi.saveSceneDetail(detail));
        return detail.sceneUniId;
    }

    static int icon(View cell) {
        return shadowOf(((ImageView) cell.findViewById(R.id.iv_item_icon)).getDrawable()).getCreatedFromResId();
    }

    static Object tint(View cell) {
        return ((ImageView) cell.findViewById(R.id.iv_item_icon)).getColorFilter();
    }

    static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }
}
