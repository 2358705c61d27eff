/*
 * Passes activity callbacks on to typed listener lists and forwards lifecycle calls to one
 * platform-views controller created in the constructor. attach stores the view and activity and
 * hands the view's Dart executor to the controller; detach calls the controller and then drops
 * both references, so attach is needed again after it. Activity-result, new-intent and permission
 * callbacks stop at the first listener that returns true. Native-view and user-leave-hint
 * callbacks reach every listener.
 */
package app.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.platform.o_2;
import io.flutter.view.FlutterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import registry.PluginRegistry;

@Deprecated
public class FlutterPluginRegistry implements PluginRegistry, PluginRegistry.RequestPermissionsResultListener, PluginRegistry.ActivityResultListener, PluginRegistry.NewIntentListener, PluginRegistry.UserLeaveHintListener, PluginRegistry.NativeViewListener {

    private Context context;
    private Activity activity;
    /**
     * Set once in the constructor, unlike flutterView and activity, which follow attach and
     * detach.
     */
    private io.flutter.view.d_2 nativeView;
    private FlutterView flutterView;
    /**
     * The same instance serves every attach and detach cycle and is what
     * getPlatformViewsController returns.
     */
    private final o_2 platformViewsController;

    /**
     * A LinkedHashMap keeps its entries in insertion order.
     */
    private final Map<String, Object> values = new LinkedHashMap(0);
    /**
     * Each list is walked in insertion order, so an earlier listener gets first chance to consume
     * an event.
     */
    private final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList(0);
    private final List<PluginRegistry.ActivityResultListener> activityResultListeners = new ArrayList(0);
    private final List<PluginRegistry.NewIntentListener> newIntentListeners = new ArrayList(0);
    private final List<PluginRegistry.UserLeaveHintListener> userLeaveHintListeners = new ArrayList(0);
    private final List<PluginRegistry.NativeViewListener> viewListeners = new ArrayList(0);

    public FlutterPluginRegistry(io.flutter.view.d_2 nativeView, Context context) {
        this.nativeView = nativeView;
        this.context = context;
        this.platformViewsController = new o_2();
    }

    @Override
    public boolean onNativeView(io.flutter.view.d_2 flutterNativeView) {
        // Starts false, so an empty list yields false. The loop never breaks, so every listener
        // runs even after one has returned true.
        boolean result = false;
        Iterator<PluginRegistry.NativeViewListener> iterator = this.viewListeners.iterator();

        while(iterator.hasNext()) {
            PluginRegistry.NativeViewListener listener = iterator.next();
            if (listener.onNativeView(flutterNativeView)) {
                result = true;
            }
        }

        return result;
    }

    public void attach(FlutterView flutterView, Activity activity) {
        this.flutterView = flutterView;
        this.activity = activity;
        // flutterView must be non-null here, because its Dart executor is read to call the
        // controller.
        this.platformViewsController.B(activity, flutterView, flutterView.getDartExecutor());
    }

    public void onDestroy() {
        // Calls only X, while detach also calls J first and then clears the view and activity.
        this.platformViewsController.X();
    }

    public void detach() {
        this.platformViewsController.J();
        this.platformViewsController.X();
        this.flutterView = null;
        this.activity = null;
    }

    public o_2 getPlatformViewsController() {
        return this.platformViewsController;
    }

    public void onResume() {
        this.platformViewsController.b0();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator<PluginRegistry.ActivityResultListener> iterator = this.activityResultListeners.iterator();

        PluginRegistry.ActivityResultListener listener;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            listener = iterator.next();
        } while(!listener.onActivityResult(requestCode, resultCode, data));

        return true;
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        Iterator<PluginRegistry.NewIntentListener> iterator = this.newIntentListeners.iterator();

        PluginRegistry.NewIntentListener listener;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            listener = iterator.next();
        } while(!listener.onNewIntent(intent));

        return true;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Iterator<PluginRegistry.RequestPermissionsResultListener> iterator = this.permissionListeners.iterator();

        PluginRegistry.RequestPermissionsResultListener listener;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            listener = iterator.next();
        } while(!listener.onRequestPermissionsResult(requestCode, permissions, grantResults));

        return true;
    }

    @Override
    public void onUserLeaveHint() {
        Iterator<PluginRegistry.UserLeaveHintListener> iterator = this.userLeaveHintListeners.iterator();

        while(iterator.hasNext()) {
            PluginRegistry.UserLeaveHintListener listener = iterator.next();
            listener.onUserLeaveHint();
        }
    }

}
