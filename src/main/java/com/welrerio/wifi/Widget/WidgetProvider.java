/*
 * Handles taps on the home-screen widget's grid items and the widget lifecycle broadcasts. A tap
 * shows loading and takes the tapped item from WidgetStore by index. By type, it queries one
 * device and sends it the opposite power command (type 1), switches a group (type 2) or runs a
 * scene (type 3). Group and scene replies carry an allow list, and after 1500 ms the matching
 * type-1 items of the same widget are queried one at a time, their stored flags updated and the
 * grid reloaded. Items are changed in place and saved with WidgetStore.update, and each request
 * chain shown ends by hiding the loading state.
 */
package com.welrerio.wifi.Widget;

import store.WidgetStore;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import model.WidgetItem;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceFactory;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.R;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;
import com.welrerio.wifi.WebService.Models.WidgetResponse;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import java.util.ArrayList;
import java.util.List;

import app.cloud.CloudApi;

import callback.RequestErrorCallback;

import updater.WidgetUpdater;

import app.timer.CommandBuilder;

import z1.HexUtils;

public class WidgetProvider extends AppWidgetProvider {
    private static final String TAG = WidgetProvider.class.getSimpleName();


    private void runScene(WidgetItem widgetInfo, WidgetStore widgetStore, AppWidgetManager appWidgetManager, Context context) {
        // Runs the scene addressed by this item's MAC. The reply's allow list drives the follow-up
        // device queries, while an error shows its message and ends loading without redrawing.
        CloudApi.manipulateScene(widgetInfo.getMacAddress()).subscribe((result) -> {
            onSceneResponse(widgetStore, widgetInfo, context, appWidgetManager, result);
        }, new RequestErrorCallback() {

            @Override
            public void onError(RequestErrorException err) {
                showError(context, err);
                WidgetUpdater.hideLoading(appWidgetManager, widgetInfo.getWidgetId(), context);
            }
        });
    }


    private void sendPowerCommand(WidgetItem widgetInfo, WidgetStore widgetStore, AppWidgetManager appWidgetManager, Context context) {
        // The command asks for the opposite of the stored power flag, which applyDeviceState has
        // just refreshed from the device's reply. Its bytes go out as hex in a one-item batch
        // addressed by MAC.
        byte[] command = CommandBuilder.getPowerCommand(!widgetInfo.isOn(), false);
        ArrayList<SODataCommandItem> items = new ArrayList<>();
        SODataCommandItem item = new SODataCommandItem();
        item.macAddress = widgetInfo.getMacAddress();
        item.hexData = HexUtils.toHex(command);
        items.add(item);
        CloudApi.sendCommandBatch(items).subscribe((result) -> {
            onPowerResponse(widgetInfo, widgetStore, appWidgetManager, context, result);
        }, new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException err) {
                showError(context, err);
                WidgetUpdater.hideLoading(appWidgetManager, widgetInfo.getWidgetId(), context);
            }
        });
    }

    private void showError(Context context, RequestErrorException err) {
        Toast.makeText(context, err.getMessage(), Toast.LENGTH_SHORT).show();
    }


    /**
     * 过滤识别码
     */
    private ArrayList<WidgetItem> filterAllowed(List<String> allow, ArrayList<WidgetItem> items) {
        // Output follows the allow list's order. Each allowed id adds every type-1 item whose MAC
        // matches ignoring case, so a repeated id yields repeated entries, and group and scene
        // items never pass. Example: allow ["aa"] with a type-1 item of MAC "AA" and a type-2 item
        // of MAC "aa" gives only the first.
        ArrayList<WidgetItem> filteredItems = new ArrayList<>();
        //  如果允许列表为null则返回空列表
        if (allow == null) {
            return filteredItems;
        }
        // 遍历allow和items的所有元素
        for (String allowItemId : allow) {
            for (WidgetItem widgetInfo : items) {
                // 仅在type为1时比较identifier
                if (widgetInfo.getType() == 1 && allowItemId.equalsIgnoreCase(widgetInfo.getMacAddress())) {
                    filteredItems.add(widgetInfo);
                }
            }
        }
        return filteredItems;
    }


    private void refreshWidget(AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
        // Redraws the widget shell only; unlike refreshCollection it does not mark the grid's data
        // as changed, so the factory keeps its current items.
        WidgetUpdater.updateWidget(appWidgetManager, appWidgetId, context, getClass());
    }


    private void refreshCollection(AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
        // After redrawing, marking R.id.gv changed makes WidgetService's factory reread this
        // widget's items from WidgetStore.
        WidgetUpdater.updateWidget(appWidgetManager, appWidgetId, context, getClass());
        //函数将更新由appWidgetId指定的小部件中集合的数据。此方法是异步的，对此方法的连续调用将被编译成对onDataSetChanged（）的一个调用。
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gv);
    }


    private void refreshItem(AppWidgetManager appWidgetManager, WidgetItem widgetInfo, Context context) {
        // Same steps as refreshCollection, with the widget id taken from the item; used after a
        // single power toggle.
        WidgetUpdater.updateWidget(appWidgetManager, widgetInfo.getWidgetId(), context, getClass());
        //函数将更新由appWidgetId指定的小部件中集合的数据。此方法是异步的，对此方法的连续调用将被编译成对onDataSetChanged（）的一个调用。
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetInfo.getWidgetId(), R.id.gv);
    }


    private void onSceneResponse(WidgetStore widgetStore, WidgetItem widgetInfo, Context context, AppWidgetManager appWidgetManager, WidgetResponse result) {
        // Filtering uses the widget's items at reply time. Running them waits 1500 ms on the main
        // handler, and finishSceneRun receives the list captured here.
        ArrayList<WidgetItem> items = widgetStore.getItems(widgetInfo.getWidgetId());
        ArrayList<WidgetItem> allowedItems = filterAllowed(result.allow, items);
        App.getMainHandler().postDelayed(() -> {
            finishSceneRun(result, context, allowedItems, widgetInfo, widgetStore, appWidgetManager);
        }, 1500);
    }

    private void finishSceneRun(WidgetResponse result, Context context, ArrayList<WidgetItem> allowedItems, WidgetItem widgetInfo, WidgetStore widgetStore, AppWidgetManager appWidgetManager) {
        // A nonempty errorInfo is only shown; it does not stop the allowed items from being
        // queried from index 0.
        if (!TextUtils.isEmpty(result.errorInfo)) {
            Toast.makeText(context, result.errorInfo, Toast.LENGTH_SHORT).show();
        }
        // 依次执行允许通行的设备的命令
        runItemsInSequence(allowedItems, 0, widgetInfo.getWidgetId(), widgetStore, appWidgetManager, context);
    }

    /**
     * Loading is hidden whether or not the command was accepted, and the item is redrawn 100 ms
     * later. A false or null result leaves the stored flag as it was.
     */
    private void onPowerResponse(WidgetItem widgetInfo, WidgetStore widgetStore, AppWidgetManager appWidgetManager, Context context, Boolean result) {
        // Flips the local flag to match the command just sent, only when the cloud accepted it.
        if (Boolean.TRUE.equals(result)) {
            widgetInfo.setOn(!widgetInfo.isOn());
            widgetStore.update(widgetInfo);
        }
        WidgetUpdater.hideLoading(appWidgetManager, widgetInfo.getWidgetId(), context);
        App.getMainHandler().postDelayed(() -> {
            refreshItem(appWidgetManager, widgetInfo, context);
        }, 100);
    }

    private void toggleDevicePower(WidgetItem widgetInfo, WidgetStore widgetStore, AppWidgetManager appWidgetManager, Context context) {
        // No command is sent at first: the device's state is queried, and only a successful reply
        // leads through applyDeviceState to sendPowerCommand. A failed query marks the item
        // offline and saves that, so the grid's next reload shows the offline icon.
        CloudApi.sendRequestCommand(widgetInfo.getMacAddress(), CommandBuilder.buildQueryCommand(), 14).subscribe((result) -> {
            applyDeviceState(widgetInfo, widgetStore, appWidgetManager, context, result);
        }, new RequestErrorCallback() {

            @Override
            public void onError(RequestErrorException err) {
                widgetInfo.setOnline(false);
                widgetStore.update(widgetInfo);
                showError(context, err);
                WidgetUpdater.hideLoading(appWidgetManager, widgetInfo.getWidgetId(), context);
            }
        });
    }

    private void applyDeviceState(WidgetItem widgetInfo, WidgetStore widgetStore, AppWidgetManager appWidgetManager, Context context, String result) {
        // Decodes the hex reply, parses it into a DeviceState and lets a device object of the
        // reported type give the power state. The refreshed on and online flags are saved before
        // the power command is built from them.
        byte[] stateBytes = HexUtils.fromHex(result);
        DeviceState deviceState = CommandBuilder.DeviceStates.parse(stateBytes, true);
        BaseDeviceInfo device = DeviceFactory.createDevice(deviceState.getDeviceType(), null);
        device.setDeviceState(deviceState);
        widgetInfo.setOn(device.isPowerOn());
        widgetInfo.setOnline(true);
        widgetStore.update(widgetInfo);
        sendPowerCommand(widgetInfo, widgetStore, appWidgetManager, context);
    }



    private void toggleGroup(WidgetItem widgetInfo, WidgetStore widgetStore, AppWidgetManager appWidgetManager, Context context) {
        // Asks for the group to switch to the opposite of its stored flag; the reply goes to
        // onToggleResponse.
        CloudApi.manipulateGroup(widgetInfo.getMacAddress(), !widgetInfo.isOn()).subscribe((result) -> {
            onToggleResponse(widgetInfo, widgetStore, context, appWidgetManager, result);
        }, new RequestErrorCallback() {

            @Override
            public void onError(RequestErrorException err) {
                showError(context, err);
                WidgetUpdater.hideLoading(appWidgetManager, widgetInfo.getWidgetId(), context);
            }
        });
    }


    private void onToggleResponse(WidgetItem widgetInfo, WidgetStore widgetStore, Context context, AppWidgetManager appWidgetManager, WidgetResponse result) {
        // The group's own flag flips and is saved as soon as a reply arrives; its member devices'
        // flags are refreshed later by the sequential queries.
        widgetInfo.setOn(!widgetInfo.isOn());
        widgetStore.update(widgetInfo);
        //获取该小部件的所有项
        ArrayList<WidgetItem> items = widgetStore.getItems(widgetInfo.getWidgetId());
        //过滤识别码
        ArrayList<WidgetItem> allowedItems = filterAllowed(result.allow, items);
        //延迟后依次执行
        App.getMainHandler().postDelayed(() -> {
            finishToggle(result, context, allowedItems, widgetInfo, widgetStore, appWidgetManager);
        }, 1500);
    }

    private void finishToggle(WidgetResponse result, Context context, ArrayList<WidgetItem> allowedItems, WidgetItem widgetInfo, WidgetStore widgetStore, AppWidgetManager appWidgetManager) {
        // Same steps as finishSceneRun: any errorInfo is shown, then the allowed items are queried
        // from index 0.
        if (!TextUtils.isEmpty(result.errorInfo)) {
            Toast.makeText(context, result.errorInfo, Toast.LENGTH_SHORT).show();
        }
        runItemsInSequence(allowedItems, 0, widgetInfo.getWidgetId(), widgetStore, appWidgetManager, context);
    }

    /**
     * Queries allowedItems one device at a time, starting at start. Each reply or error moves on to
     * start + 1, so one failing device does not stop the rest. Once start reaches the size, which
     * is immediate for an empty list, loading is hidden and the grid refreshes 100 ms later. For
     * example, 3 items give 3 sequential queries and then one refresh.
     */
    private void runItemsInSequence(ArrayList<WidgetItem> allowedItems, int start, int appWidgetId, WidgetStore widgetStore, AppWidgetManager appWidgetManager, Context context) {
        if (start < allowedItems.size()) {
            WidgetItem item = allowedItems.get(start);
            // The next index is requested only from this query's callback, so the queries never
            // overlap.
            CloudApi.sendRequestCommand(item.getMacAddress(), CommandBuilder.buildQueryCommand(), 14).subscribe((result) -> {
                applyItemState(item, widgetStore, allowedItems, start, appWidgetId, appWidgetManager, context, result);
            }, new RequestErrorCallback() {
                @Override
                public void onError(RequestErrorException err) {
                    // A failed item keeps its previous stored flags; only a successful reply
                    // updates it.
                    runItemsInSequence(allowedItems, start + 1, appWidgetId, widgetStore, appWidgetManager, context);
                }
            });
        } else {
            // 所有项目执行完成，刷新集合
            WidgetUpdater.hideLoading(appWidgetManager, appWidgetId, context);
            //间隔时间
            App.getMainHandler().postDelayed(() -> {
                refreshCollection(appWidgetManager, appWidgetId, context);
            }, 100);
        }
    }

    private void applyItemState(WidgetItem item, WidgetStore widgetStore, ArrayList<WidgetItem> allowedItems, int start, int appWidgetId, AppWidgetManager appWidgetManager, Context context, String result) {
        // Parses the reply as applyDeviceState does, but sends no command. It saves the item's
        // refreshed flags and moves on to start + 1.
        byte[] stateBytes = HexUtils.fromHex(result);
        DeviceState deviceState = CommandBuilder.DeviceStates.parse(stateBytes, true);
        BaseDeviceInfo device = DeviceFactory.createDevice(deviceState.getDeviceType(), null);
        device.setDeviceState(deviceState);
        item.setOn(device.isPowerOn());
        item.setOnline(true);
        widgetStore.update(item);
        runItemsInSequence(allowedItems, start + 1, appWidgetId, widgetStore, appWidgetManager, context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        //  删除视图数据
        Log.i(TAG, "onDeleted: ");
        // Drops the stored items of each removed widget id before the base class handling runs.
        final WidgetStore widgetStore = WidgetStore.getInstance();
        for (int appWidgetId : appWidgetIds) {
            //  移除视图数据
            widgetStore.removeWidget(appWidgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Handles the grid's tap action and options changes here, then always forwards to
        // AppWidgetProvider.onReceive. That method dispatches standard broadcasts such as update
        // and delete to onUpdate and onDeleted.
        String action = intent.getAction();
        Log.i("widget", "onReceive : " + intent.getAction());
        //如果action为空就不做任何操作
        if (action == null) return;
        //  窗口小部件 管理实例
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        //  桌面小部件操作存储
        WidgetStore widgetStore = WidgetStore.getInstance();
        // Without the extra this is INVALID_APPWIDGET_ID, and that value is then used for the
        // loading state and the item lookup.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Log.i("widget", "id" + appWidgetId);
        if (action.equals("com.welrerio.wifi.Widget.COLLECTION_VIEW_ACTION")) {
            WidgetUpdater.showLoading(appWidgetManager, appWidgetId, context);
            App.getInstance().onWidgetAction();
            // The index comes from the fill-in intent built in WidgetService.getViewAt and is
            // applied to the store's current list for this widget. A missing extra defaults to 0
            // and selects the first item.
            int viewIndex = intent.getIntExtra("com.welrerio.wifi.Widget.COLLECTION_VIEW_EXTRA", 0);
            ArrayList<WidgetItem> items = widgetStore.getItems(appWidgetId);
            WidgetItem widgetInfo = items.get(viewIndex);
            if (widgetInfo.getType() == 1) {
                toggleDevicePower(widgetInfo, widgetStore, appWidgetManager, context);
            } else if (widgetInfo.getType() == 2) {
                // 控制组
                toggleGroup(widgetInfo, widgetStore, appWidgetManager, context);
            } else if (widgetInfo.getType() == 3) {
                runScene(widgetInfo, widgetStore, appWidgetManager, context);
            } else {
                // Unknown types only clear the loading state shown above.
                WidgetUpdater.hideLoading(appWidgetManager, appWidgetId, context);
            }
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
            // An options change such as a resize redraws the widget shell after 2500 ms; the grid
            // items are not reloaded.
            App.getMainHandler().postDelayed(() -> refreshWidget(appWidgetManager, appWidgetId, context), 2500);
        }
        super.onReceive(context, intent);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Redraws each requested widget with this class as the provider; no device states are
        // fetched here.
        Log.i("widget", "onUpdate: ");
        // 遍历传递到Class的所有ID，并循环调用Update
        for (int appWidgetId : appWidgetIds) {
            Log.i("widget", "onUpdate widgetId: " + appWidgetId);
            WidgetUpdater.updateWidget(appWidgetManager, appWidgetId, context, getClass());
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
