/*
 * Covers how a control screen behaves when its device goes away or comes back, the tabs a dimmer
 * gets, and the firmware prompt for a device known only through the cloud. Each test joins the
 * Wi-Fi first and closes the manager's connections and the device afterwards. openAndLoseTheDevice
 * returns a bulb screen whose device the manager already lists as Offline; the first two tests
 * build on it.
 */
package com.welrerio.wifi;

import static com.welrerio.wifi.ControlScreensTest.*;
import static com.welrerio.wifi.LanTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.cloud.CloudApi;
import app.cloud.CloudTestSupport;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.flutter.utils.FlutterUtil;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import settings.AppSettings;
import standin.cloud.CloudStandIn;
import standin.device.LedDeviceStandIn;

/** The rules and error paths the control screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ControlErrorsTest {
    /**
     * Set by each test so tearDown can close it; reassigned when a test starts a new device.
     */
    LedDeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        joinWifi();
    }

    @After
    public void tearDown() {
        ConnectionManager.getCurrent().closeConnections();
        if (device != null) device.close();
    }

    /** The bulb screen opened, then the device goes away until the manager has it offline. */
    private ActivityTabForBulb openAndLoseTheDevice() throws Exception {
        device = startFound(LedDeviceStandIn.TYPE_BULB);
        ActivityTabForBulb screen = open(ActivityTabForBulb.class, LedDeviceStandIn.TYPE_BULB);
        // The device closes while the screen stays open, and the same BaseDeviceInfo is polled
        // until the manager marks it Offline.
        device.close();
        BaseDeviceInfo lamp = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(MAC);
        assertTrue(waitFor(8000, () -> lamp.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.Offline));
        return screen;
    }

    @Test
    public void deviceGoneWhileTheScreenIsOpen() throws Exception {
        ActivityTabForBulb screen = openAndLoseTheDevice();
        // Commands to a device that is gone must not close the screen, as asserted at the end.
        tap(screen, R.id.menu_command_base_Switch);
        confirm(adjust(screen, R.string.tab_name_warm), R.id.pop_mode_seletor_warm_btnConfirm);
        tap(screen, R.id.menu_command_base_Timer);
        // The timer list is built from the intent the Timer item started.
        ActivityCMDTimerList timers = Robolectric.buildActivity(ActivityCMDTimerList.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView clock = timers.findViewById(R.id.tv_device_clock);
        // The longer wait leaves time for the request to go unanswered before the text appears.
        assertTrue(waitFor(12000, () -> clock.getText().toString().equals("The device did not answer")));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aDeviceBackOnTheLanIsControlledFromTheScreenThatStayedOpen() throws Exception {
        ActivityTabForBulb screen = openAndLoseTheDevice();
        // A new device with the same address and MAC is found again, and the screen opened before
        // the loss then switches it off.
        device = startFound(LedDeviceStandIn.TYPE_BULB);
        tap(screen, R.id.menu_command_base_Switch);
        assertTrue(waitFor(5000, () -> !device.isPowerOn()));
    }

    @Test
    public void dimmerGetsItsOwnTabsAndCandle() throws Exception {
        device = startFound(LedDeviceStandIn.TYPE_DIMMER);
        ActivityTabForBulb screen = open(ActivityTabForBulb.class, LedDeviceStandIn.TYPE_DIMMER);
        assertEquals(Arrays.asList("Dimming", "Mic", "Candle"), tabTitles(screen));

        // Full scale 255 on the dimming slider must show up in the cold white channel.
        View level = adjust(screen, R.string.tab_name_Dimming);
        ((SeekBar) level.findViewById(R.id.pop_mode_seletor_brightness_seekBarLight)).setProgress(255);
        confirm(level, R.id.pop_mode_seletor_brightness_btnConfirm);
        assertTrue(waitFor(5000, () -> device.coldWhite() == 255));
        confirm(adjust(screen, R.string.str_candle), R.id.pop_mode_seletor_rgb_btnConfirm);
        // a dimmer's candle flickers its one channel (code 9)
        assertTrue(waitFor(5000, () -> device.candle() != null && device.candle()[0] == 9));
    }

    @Test
    public void firmwarePromptRemembersDontRemindAndSendsRemoteDevicesToTheFlutterPage() throws Exception {
        CloudStandIn cloud = CloudTestSupport.startCloud();
        try {
            // Started but never passed to onFoundModule, so the manager knows it only from the
            // cloud list loaded below.
            device = startDevice(4, LedDeviceStandIn.TYPE_DIMMER);
            CloudTestSupport.logIn("ann@example.com");
            CloudTestSupport.await(CloudApi.bindModule(CloudTestSupport.module("Lamp"), "", "SetUp"));
            cloud.publishRelease(MODULE_ID, 5, "Smoother fades");
            ConnectionManager.getCurrent().loadRemoteDevices();
            assertTrue(waitFor(8000, () -> ConnectionManager.getCurrent().findDeviceInfoByMacAddress(MAC) != null));

            ActivityTabForBulb screen = open(ActivityTabForBulb.class, LedDeviceStandIn.TYPE_DIMMER);
            assertTrue(waitFor(8000, () -> ShadowDialog.getLatestDialog() != null));
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // For a device known only remotely, the prompt starts the main activity for a result,
            // with the remote OTA route and the MAC as deviceId.
            Intent remote = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(ActivityMain.class.getName(), remote.getComponent().getClassName());
            assertEquals(FlutterUtil.ROUTE_REMOTE_OTA, remote.getStringExtra(FlutterUtil.EXTRA_ROUTE));
            assertEquals(MAC, remote.getStringExtra("deviceId"));

            open(ActivityTabForBulb.class, LedDeviceStandIn.TYPE_DIMMER);
            // A second screen must raise a new prompt, not the one already answered.
            assertTrue(waitFor(8000, () -> ShadowDialog.getLatestDialog() != prompt));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The neutral button stores true under "Do not remind - " plus MAC, "-" and MODULE_ID.
            assertTrue(AppSettings.getInstance().getBoolean("Do not remind - " + MAC + "-" + MODULE_ID, false));
            Object last = ShadowDialog.getLatestDialog();
            open(ActivityTabForBulb.class, LedDeviceStandIn.TYPE_DIMMER);
            // With that key set, a third screen must show no new dialog within the wait.
            assertFalse(waitFor(3000, () -> ShadowDialog.getLatestDialog() != last));
        } finally {
            cloud.close();
        }
    }
}
