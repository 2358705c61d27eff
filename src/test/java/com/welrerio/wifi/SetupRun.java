/*
 * Drives the whole set-up wizard once and saves a picture of each screen. main() runs only run()
 * through JUnitCore, so the Robolectric runner sets up Android. It prints each failure's trace and
 * exits with 1 on failure, 0 otherwise. run() puts the device in AP mode with the phone on the
 * router, starts the cloud and logs in. It then walks the add, connect-router, router-check, OK
 * and main screens, reaching each one by waiting for the activity the previous screen started.
 */
package com.welrerio.wifi;

import static com.welrerio.wifi.SetupTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import app.cloud.CloudTestSupport;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import java.io.File;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import standin.cloud.CloudStandIn;

/**
 * The set-up command (README): runs the wizard once under Robolectric against the device stand-in
 * in AP mode and the cloud stand-in, as a user would, printing each screen and saving it as
 * target/setup-N-name.png. Not a test (surefire skips the name); main() runs it through JUnit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetupRun {
    /**
     * Count of pictures taken so far; show() pre-increments it, so the first file is numbered 1.
     */
    private int screens;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(SetupRun.class, "run"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private void show(Activity activity) throws Exception {
        // A condition that never holds makes waitFor run the main looper in real time for a little
        // over 300 ms, so pending posts and layout settle before the capture.
        waitFor(300, () -> false);
        // Example: ActivitySetupAdd loses "Activity" to give SetupAdd, then lower case, so the
        // first picture is target/setup-1-setupadd.png.
        String name = activity.getClass().getSimpleName().replace("Activity", "").toLowerCase();
        Start.show(activity, new File("target/setup-" + (++screens) + "-" + name + ".png"));
    }

    @Test
    public void run() throws Exception {
        System.out.println("device stand-in on " + LanTestSupport.DEVICE_IP + " in AP mode (" + AP_SSID + "; its router " + ROUTER
                + "); the phone (" + LanTestSupport.PHONE_IP + ") on " + ROUTER);
        start("AK001-ZJ2001");
        CloudStandIn cloud = CloudTestSupport.startCloud();
        try {
            CloudTestSupport.logIn("demo@example.com");
            ActivitySetupAdd add = Robolectric.buildActivity(ActivitySetupAdd.class).setup().get();
            show(add);
            ((ListView) add.findViewById(R.id.a_setup_add_listView)).performItemClick(null, 0, 0);
            System.out.println("chose " + AP_SSID + ", password " + AP_PASSWORD);
            input(AP_PASSWORD);
            ActivitySetupConnectRouter connect = next(add, ActivitySetupConnectRouter.class, 20000);
            show(connect);
            ((ListView) connect.findViewById(R.id.a_setup_connect_listView)).performItemClick(null, 0, 0);
            System.out.println("chose " + ROUTER + ", password " + ROUTER_PASSWORD);
            input(ROUTER_PASSWORD);
            ActivitySetupRouterCheck check = next(connect, ActivitySetupRouterCheck.class, 20000);
            show(check);
            // The router check waits for the device to join the router and appear on the LAN,
            // hence the longer limit.
            ActivitySetupRouterOK ok = next(check, ActivitySetupRouterOK.class, 60000);
            System.out.println("the device joined " + device.joinedRouter() + "; the phone is back on " + currentSsid());
            show(ok);
            ((EditText) ok.findViewById(R.id.a_setup_ok_etName)).setText("Desk Lamp");
            ok.findViewById(R.id.a_setup_ok_btnFinish).performClick();
            ActivityMain main = next(ok, ActivityMain.class, 20000);
            // The waitFor result is ignored: after 15 s the main screen is shown even if no device
            // reached OnLineLocal_Wifi.
            waitFor(15000, () -> ConnectionManager.getCurrent().getDevices().stream().anyMatch(d -> d.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi));
            show(main);
            for (BaseDeviceInfo d : ConnectionManager.getCurrent().getDevices()) {
                System.out.println("found on the LAN: " + d.getMacAddress() + " at " + d.getAddress() + ", " + d.getConnectionStatus());
            }
            System.out.println("bound in the cloud: " + CloudTestSupport.await(app.cloud.CloudApi.fetchMyDevices()).get(0).deviceName);
        } finally {
            // Runs even when a step throws; stop() clears the shared device so a later start() can
            // create it again.
            cloud.close();
            SetupTestSupport.stop();
        }
    }
}
