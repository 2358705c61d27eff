package com.welrerio.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.cloud.CloudApi;
import app.cloud.CloudTestSupport;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import devicetypes.BulbDeviceType;
import devicetypes.DimmingDeviceType;
import ea.WiringDeviceInfo;
import com.google.android.material.tabs.TabLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import standin.cloud.CloudStandIn;
import standin.device.LedDeviceStandIn;

/**
 * The start command (README): launches the app under Robolectric as the Android host would, from
 * the manifest's launcher entry, prints what the screen shows and saves it as target/start.png. With
 * the device stand-in on 127.0.0.2 and the phone on Wi-Fi (127.0.0.1), it then prints the devices
 * that ActivityMain's ConnectionManager found on the LAN. The cloud stand-in runs too, with an
 * account logged in that the device is bound to, so the ConnectionManager also learns it from there.
 * Not a test (surefire skips the name); main() runs it through JUnit for the Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Start.class, "start"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // the LED controller on 127.0.0.2 and the phone on the Wi-Fi with 127.0.0.1
        LedDeviceStandIn device = LanTestSupport.startDevice(4, deviceType(System.getProperty("start.device", "bulb")));
        LanTestSupport.joinWifi();
        // the cloud on 127.0.0.1 (the base URL setting points at it), an account with the device bound
        CloudStandIn cloud = CloudTestSupport.startCloud();
        System.out.println("cloud stand-in at " + cloud.baseUrl());
        CloudTestSupport.logIn("demo@example.com");
        CloudTestSupport.await(CloudApi.bindModule(CloudTestSupport.module("Lamp"), "", "SetUp"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, launch).setup()) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            show(controller.get(), new File("target/start.png"));
            ConnectionManager manager = ConnectionManager.getCurrent();
            LanTestSupport.waitFor(15000, () -> manager.getDevices().stream().anyMatch(d -> d.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi));
            System.out.println("devices found on the LAN: " + manager.getDevices().size());
            for (BaseDeviceInfo d : manager.getDevices()) {
                System.out.println(String.format("  %s at %s, module %s, type 0x%02X, protocol %d, %s, %s: power %s",
                        d.getMacAddress(), d.getAddress(), d.getModuleInfo().moduleId, d.getDeviceType(),
                        d.getProtocolInfo().version, manager.getClient(d).getClass().getSimpleName(),
                        d.getConnectionStatus(), d.isPowerOn() ? "on" : "off"));
            }
            openControlScreen(manager.findDeviceInfoByMacAddress(LanTestSupport.MAC));
        } finally {
            cloud.close();
            device.close();
        }
    }

    /** -Dstart.device: bulb (default), dimmer or rgb; strip: a wired strip (0xA1). */
    static int deviceType(String kind) {
        if (kind.equals("strip")) {
            return 0xA1;
        }
        return kind.equals("dimmer") ? LedDeviceStandIn.TYPE_DIMMER
                : kind.equals("rgb") ? LedDeviceStandIn.TYPE_RGB : LedDeviceStandIn.TYPE_BULB;
    }

    /** The control screen for the device, started with the extras page_device_control gives. */
    static void openControlScreen(BaseDeviceInfo found) throws Exception {
        if (found == null) {
            System.out.println("no device to control");
            return;
        }
        Class<? extends ActivityTabBase> screen = found instanceof BulbDeviceType || found instanceof DimmingDeviceType
                ? ActivityTabForBulb.class : ActivityTabForRGB.class;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(ActivityCMDBase.DEVICE_TITLE, "Lamp")
                .putExtra(ActivityCMDBase.DEVICE_TYPE, found.getDeviceType())
                .putStringArrayListExtra(ActivityCMDBase.GROUP_DEVICE_MAC, new ArrayList<>(Collections.singletonList(found.getMacAddress())))
                .putExtra(ActivityCMDBase.WIRING_TYPE, 0);
        try (ActivityController<? extends ActivityTabBase> controller = Robolectric.buildActivity(screen, intent).setup()) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            show(controller.get(), new File("target/control.png"));
            // a strip's screen also on its colourful presets tab
            if (found instanceof WiringDeviceInfo) {
                TabLayout tabs = controller.get().findViewById(R.id.a_command_tabLayout);
                tabs.getTabAt(tabs.getTabCount() - 1).select();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                show(controller.get(), new File("target/colorful.png"));
            }
        }
    }

    /** Prints the screen's views and their texts, and saves the screen as a PNG. */
    static void show(Activity activity, File png) throws Exception {
        show(activity.getClass().getName() + " (" + activity.getApplication().getClass().getName() + ")",
                activity.getWindow().getDecorView(), png);
    }

    /** Prints the window's views and their texts under the title, and saves the window as a PNG. */
    static void show(String title, View root, File png) throws Exception {
        System.out.println("== " + title);
        print(root, "  ");
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
