/*
 * Checks each job of the set-up wizard screen by screen, against the device started through
 * SetupTestSupport and, for binding, the cloud started by logIn(). Most tests open a screen
 * directly from an intent carrying the extras that later screens read, so one step can be tested
 * without walking the ones before it. The SetupTestSupport helpers idle the main looper in real
 * time while the phone's Wi-Fi follows what the app enables. tearDown() stops the shared device
 * and closes the cloud after every test.
 */
package com.welrerio.wifi;

import static com.welrerio.wifi.SetupTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import app.cloud.CloudApi;
import app.cloud.CloudTestSupport;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.SetupDiscoverDeviceChecker;
import com.welrerio.wifi.Common.RouterPasswordStore;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.Type.Digital_Light_0xd1;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.bug.ConnectRemoteErrorBean;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import settings.AppSettings;
import standin.cloud.CloudStandIn;

/** The set-up wizard's jobs through its screens, against the device (AP mode) and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * Null unless the test called logIn(), which is why tearDown() checks it.
     */
    private CloudStandIn cloud;

    @After
    public void tearDown() {
        // start() only creates a device while the static field is null, so without this the next
        // test would reuse this one's device and module id.
        stop();
        if (cloud != null) cloud.close();
    }

    private void logIn() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.logIn("setup@example.com");
    }

    /**
     * Fills the given object in place with the device's LAN IP and MAC and a state taken from
     * LanTestSupport.device(4). It returns the same object, so a subclass such as
     * Digital_Light_0xd1 keeps its type.
     */
    private static BaseDeviceInfo device(BaseDeviceInfo device) {
        device.setIpAddress(LanTestSupport.DEVICE_IP);
        device.setMacAddress(LanTestSupport.MAC);
        device.setDeviceState(LanTestSupport.device(4).getStateInfo());
        return device;
    }

    /**
     * Sets the module code on the device before it goes into the intent; the security id travels
     * as MAC_ID. Callers can swap the target with setClass to reuse these extras for another
     * screen.
     */
    private static Intent routerCheck(BaseDeviceInfo device, String moduleId, String securityId) {
        device.setModuleCode(moduleId);
        return new Intent(RuntimeEnvironment.getApplication(), ActivitySetupRouterCheck.class)
                .putExtra("BaseDeviceInfo", device).putExtra("FromSSID", AP_SSID).putExtra("ToSSID", ROUTER)
                .putExtra("ToRouterPassword", ROUTER_PASSWORD).putExtra("MAC_ID", securityId)
                .putExtra("ConnectionError", new ConnectRemoteErrorBean());
    }

    /**
     * Returns right after confirming the password dialog; callers wait for the outcome themselves.
     */
    private static ActivitySetupAdd chooseAccessPoint(String password) throws Exception {
        ActivitySetupAdd add = Robolectric.buildActivity(ActivitySetupAdd.class).setup().get();
        ListView list = add.findViewById(R.id.a_setup_add_listView);
        list.performItemClick(null, 0, 0);
        input(password);
        return add;
    }

    @Test
    public void listsOnlyDeviceAccessPointsAfterThePermissionAndLocationPrompts() throws Exception {
        start("AK001-ZJ2001");
        // With the permission denied and both providers off, creation must ask for the permission
        // with request code 10 and later report that location is off.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivitySetupAdd add = Robolectric.buildActivity(ActivitySetupAdd.class).setup().get();
        assertEquals(10, shadowOf(add).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant is delivered by calling the callback directly; 0 is
        // PackageManager.PERMISSION_GRANTED.
        add.onRequestPermissionsResult(10, new String[0], new int[]{0});
        dialog("Location is off").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog must open the system location settings.
        assertTrue(waitFor(1000, () -> {
            Intent settings = shadowOf(add).getNextStartedActivity();
            return settings != null && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settings.getAction());
        }));
        ListView list = add.findViewById(R.id.a_setup_add_listView);
        // The scan holds both the access point and the router, yet only the access point is
        // listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(AP_SSID, list.getAdapter().getItem(0).toString());

        // the device's AP gone: after the third empty scan the "no scan" panel shows
        shadowOf(wifi()).setScanResults(java.util.Collections.singletonList(wifi().getScanResults().get(1)));
        // After the first refresh the panel stays hidden; the second refresh empties the list and
        // shows the panel.
        shadowOf(add).clickMenuItem(R.id.menu_refresh_item);
        assertEquals(View.GONE, add.findViewById(R.id.ll_no_scan).getVisibility());
        shadowOf(add).clickMenuItem(R.id.menu_refresh_item);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_no_scan).getVisibility());
    }

    @Test
    public void joinsTheAccessPointReadsTheModuleAndItsStateThenOffersTheRouters() throws Exception {
        start("AK001-ZJ2101");
        ActivitySetupAdd add = chooseAccessPoint(AP_PASSWORD);
        // While nextIntent waits, tick() joins the access point because the typed password matches
        // AP_PASSWORD.
        Intent next = nextIntent(add, 15000);
        assertEquals(AP_SSID, currentSsid());
        assertEquals(ActivitySetupConnectRouter.class.getName(), next.getComponent().getClassName());
        assertEquals(AP_SSID, next.getStringExtra("FromSSID"));
        // The security id the device reported travels on as MAC_ID.
        assertEquals(device.securityId(), next.getStringExtra("MAC_ID"));
        BaseDeviceInfo info = (BaseDeviceInfo) next.getSerializableExtra("BaseDeviceInfo");
        assertEquals(LanTestSupport.MAC, info.getMacAddress());
        assertEquals(LanTestSupport.DEVICE_IP, info.getAddress());
        assertEquals("AK001-ZJ2101", info.getModuleInfo().moduleId);
        // 0x33 is 51, the deviceType the router check's help link carries in
        // helpLinksOpenTheirPages.
        assertEquals(0x33, info.getDeviceType());
    }

    @Test
    public void pushesTheChosenRouterWithItsSavedPasswordToTheDevice() throws Exception {
        start("AK001-ZJ2001");
        // The phone is put on the access point, where the add screen would have left it.
        join(AP_SSID);
        // A saved password must prefill the router dialog, checked below.
        RouterPasswordStore.getInstance().savePassword(ROUTER, ROUTER_PASSWORD);
        // Empty security id; only the extras matter here, and the target becomes the
        // connect-router screen.
        Intent intent = routerCheck(device(new BaseDeviceInfo()), "AK001-ZJ2001", "")
                .setClass(RuntimeEnvironment.getApplication(), ActivitySetupConnectRouter.class);
        ActivitySetupConnectRouter connect = Robolectric.buildActivity(ActivitySetupConnectRouter.class, intent).setup().get();
        ListView list = connect.findViewById(R.id.a_setup_connect_listView);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(ROUTER_PASSWORD, find(dialog(ROUTER).getWindow().getDecorView(), EditText.class).getText().toString());
        dialog(ROUTER).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent next = nextIntent(connect, 15000);
        // The device records the router the app pushed to it.
        assertEquals(ROUTER, device.joinedRouter());
        assertEquals(ActivitySetupRouterCheck.class.getName(), next.getComponent().getClassName());
        assertEquals(ROUTER, next.getStringExtra("ToSSID"));
        assertEquals(ROUTER_PASSWORD, next.getStringExtra("ToRouterPassword"));
    }

    @Test
    public void routerCheckFindsTheDeviceOnTheLanAndBindsItToTheAccount() throws Exception {
        start("AK001-ZJ2101");
        logIn();
        // an AK001-ZJ21 module binds with the security id it answered (the cloud's secure bind)
        ActivitySetupRouterCheck check = Robolectric.buildActivity(ActivitySetupRouterCheck.class,
                routerCheck(device(new BaseDeviceInfo()), "AK001-ZJ2101", device.securityId())).setup().get();
        // Allows up to 30 s for the device to appear on the LAN and for the bind to finish.
        ActivitySetupRouterOK ok = next(check, ActivitySetupRouterOK.class, 30000);
        assertTrue(check.isFinishing());
        assertEquals(100, check.progressBar.getProgress());
        assertEquals(LanTestSupport.DEVICE_IP, ok.deviceInfo.getAddress());
        // The router password is saved once the check succeeds.
        assertEquals(ROUTER_PASSWORD, RouterPasswordStore.getInstance().getPassword(ROUTER, ""));
        List<SOModuleItem> bound = CloudTestSupport.await(CloudApi.fetchMyDevices());
        // The account's first bound device is the one with the device's MAC.
        assertEquals(LanTestSupport.MAC, bound.get(0).macAddress);
    }

    @Test
    public void theNamedDeviceIsRenamedInTheCloudAndFoundOnTheLan() throws Exception {
        start("AK001-ZJ2001");
        logIn();
        // Binding a module first gives the rename on Finish a cloud entry to change.
        CloudTestSupport.await(CloudApi.bindModule(CloudTestSupport.module("Lamp"), "", "SetUp"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySetupRouterOK.class)
                .putExtra("BaseDeviceInfo", device(new BaseDeviceInfo())).putExtra("FromSSID", AP_SSID);
        ActivitySetupRouterOK ok = Robolectric.buildActivity(ActivitySetupRouterOK.class, intent).setup().get();
        ((EditText) ok.findViewById(R.id.a_setup_ok_etName)).setText("Desk");
        ok.findViewById(R.id.a_setup_ok_btnFinish).performClick();

        Intent main = nextIntent(ok, 15000);
        // Finish leads to the main screen with action ACTION_WIFI_CHANGE; that same intent then
        // starts ActivityMain, which must find the device on the LAN.
        assertEquals("ACTION_WIFI_CHANGE", main.getAction());
        assertEquals("Desk", CloudTestSupport.await(CloudApi.fetchMyDevices()).get(0).deviceName);
        Robolectric.buildActivity(ActivityMain.class, main).setup();
        assertTrue(waitFor(15000, () -> ConnectionManager.getCurrent().getDevices().stream().anyMatch(d -> d.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi)));
    }

    @Test
    public void aDigitalLightGetsItsOwnLastPageWithUnitAndLocation() throws Exception {
        // Device type 0xD1 together with a Digital_Light_0xd1 info sends the check to the
        // digital-light page instead of ActivitySetupRouterOK.
        start("AK001-ZJ2001").setDeviceType(0xD1);
        // no account: the router check only looks for the light on the LAN, then opens its page
        ActivitySetupRouterCheck check = Robolectric.buildActivity(ActivitySetupRouterCheck.class,
                routerCheck(device(new Digital_Light_0xd1()), "AK001-ZJ2001", "")).setup().get();
        ActivitySetupRouterOKForDigitalLights digital = next(check, ActivitySetupRouterOKForDigitalLights.class, 30000);
        // Waits until exactly one device is known and has a client, so later commands can reach
        // it.
        assertTrue(waitFor(15000, () -> ConnectionManager.getCurrent().getDevices().size() == 1
                && ConnectionManager.getCurrent().getClient(ConnectionManager.getCurrent().getDevices().get(0)) != null));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.2);
        here.setLongitude(16.37);
        // A last known GPS fix of 48.2, 16.37 for ActivityFindLocation to return.
        shadowOf((LocationManager) digital.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        digital.findViewById(R.id.a_setting_digital_lights_tvLoadLocation).performClick();
        Activity find = next(digital, ActivityFindLocation.class, 1000);
        // ActivityFindLocation finishes at once. Its result code and intent are handed back to the
        // light's page by hand, as Android would after it closes.
        assertTrue(find.isFinishing());
        shadowOf(digital).receiveResult(new Intent(digital, ActivityFindLocation.class), shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        assertTrue(waitFor(5000, () -> !AppSettings.getInstance().getString("Location_" + LanTestSupport.MAC, "").isEmpty()));
        // Saved under Location_ plus the MAC, as latitude, comma, longitude.
        assertEquals("48.2,16.37", AppSettings.getInstance().getString("Location_" + LanTestSupport.MAC, ""));

        digital.findViewById(R.id.a_setup_ok_radioButtonFahrenheit).performClick();
        ((EditText) digital.findViewById(R.id.a_setup_ok_etName)).setText("Hall");
        digital.findViewById(R.id.a_setup_ok_btnFinish).performClick();
        // Choosing Fahrenheit and then Finish must set the device's temperature unit to 1.
        assertTrue(waitFor(5000, () -> device.temperatureUnit() == 1));
        assertEquals("Hall", digital.deviceInfo.getName());
        assertEquals("ACTION_WIFI_CHANGE", nextIntent(digital, 1000).getAction());
    }

    @Test
    public void helpLinksOpenTheirPages() throws Exception {
        start("AK001-ZJ2001");
        ActivitySetupAdd add = Robolectric.buildActivity(ActivitySetupAdd.class).setup().get();
        add.findViewById(R.id.a_setup_add_tvHelper).performClick();
        // The help text opens a web page through ACTION_VIEW.
        Intent page = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://faq.example:8089/wifi/faqReset?webType=Android&appFrom=YOUR_APP_ID", page.getDataString());

        ActivitySetupRouterCheck check = Robolectric.buildActivity(ActivitySetupRouterCheck.class,
                routerCheck(device(new BaseDeviceInfo()), "AK001-ZJ2001", "")).setup().get();
        check.helperText.performClick();
        page = shadowOf(check).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The router-check link carries the device type, 51, from the state set by device().
        assertTrue(page.getDataString().endsWith("&deviceType=51"));
    }

    @Test
    public void aWrongAccessPointPasswordIsSaidSo() throws Exception {
        start("AK001-ZJ2001");
        chooseAccessPoint("wrong-password");
        // tick() rejects the key and broadcasts an authentication error, which must end in this
        // dialog while the phone stays on the router.
        assertTrue(text(dialog("Wrong password").getWindow().getDecorView()).contains("Wrong password"));
        assertEquals(ROUTER, currentSsid());
    }

    @Test
    public void anUnknownModuleStopsTheSetUp() throws Exception {
        // A module id the app does not support.
        start("HF-LPB100");
        ActivitySetupAdd add = chooseAccessPoint(AP_PASSWORD);
        assertTrue(waitFor(15000, () -> screen(add).contains("not supported")));
        // No next screen starts and no dialog is left open.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void aModuleThatDoesNotAnswerLeadsToHowToSolve() throws Exception {
        start("AK001-ZJ2001");
        // The device is closed at once, so the access point still shows in the scan but nothing
        // answers on it.
        stop();
        ActivitySetupAdd add = chooseAccessPoint(AP_PASSWORD);
        // The negative button of the no-answer dialog leads to ActivityHowToSolveAdd.
        dialog("No device answered on " + AP_SSID).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(ActivityHowToSolveAdd.class.getName(), nextIntent(add, 1000).getComponent().getClassName());
    }

    @Test
    public void aDeviceThatNeverReachesTheLanEndsInTheTimeOutResult() throws Exception {
        start("AK001-ZJ2001");
        stop();
        ActivitySetupRouterCheck check = Robolectric.buildActivity(ActivitySetupRouterCheck.class,
                routerCheck(device(new BaseDeviceInfo()), "AK001-ZJ2001", "")).setup().get();
        // The check gives up within 40 s, then shows the try-again button and the not-found text.
        assertTrue(waitFor(40000, () -> check.tryAgainButton.getVisibility() == View.VISIBLE));
        assertEquals("The device was not found on HomeRouter.", check.contentText2.getText().toString());
        assertNull(shadowOf(check).getNextStartedActivity());

        // Back asks first and leaves only when confirmed
        check.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(check.isFinishing());
        dialog("Stop adding").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(1000, check::isFinishing));
    }

    @Test
    public void aDeviceCheckStoppedBeforeItsCloudSaveSavesNothing() throws Exception {
        // No device is started; only the cloud is up.
        logIn();
        BaseDeviceInfo info = device(new BaseDeviceInfo());
        info.setModuleCode("AK001-ZJ2001");
        SetupDiscoverDeviceChecker checker = new SetupDiscoverDeviceChecker(ROUTER, ROUTER_PASSWORD, info, "", "", false);
        checker.startChecking();
        // Stopped straight after starting; the 6.5 s wait lets any delayed work run out before the
        // account is checked.
        checker.stopChecking();
        waitFor(6500, () -> false);
        assertTrue(CloudTestSupport.await(CloudApi.fetchMyDevices()).isEmpty());
    }

    @Test
    public void aRefusedCloudBindEndsLocalOnly() throws Exception {
        start("AK001-ZJ2101");
        logIn();
        ActivitySetupRouterCheck check = Robolectric.buildActivity(ActivitySetupRouterCheck.class,
                routerCheck(device(new BaseDeviceInfo()), "AK001-ZJ2101", "SID-000000000000")).setup().get();
        next(check, ActivitySetupRouterOK.class, 40000);
        assertTrue(CloudTestSupport.await(CloudApi.fetchMyDevices()).isEmpty());
    }
}
