/*
 * Opens each control screen the way the Flutter device page does, with the title, type, one-MAC
 * group and wiring extras of controlIntent, and checks the effect on a device found on the LAN.
 * Its static helpers are shared with the other screen tests through static imports. startFound
 * makes the device known to ConnectionManager and open builds a screen. tap, selectTab, adjust and
 * confirm work the screen, and pick answers the action sheets it raises. Every test joins the
 * Wi-Fi before it runs, and closes the connections and the device after.
 */
package com.welrerio.wifi;

import static com.welrerio.wifi.LanTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.cloud.CloudApi;
import app.cloud.CloudTestSupport;
import app.timer.CommandBuilder;
import app.timer.TimerCommands;
import com.welrerio.wifi.activity.OTA.DeviceOtaActivity;
import settings.AppSettings;
import standin.cloud.CloudStandIn;

import com.google.android.material.tabs.TabLayout;
import com.welrerio.wifi.ActivityCMDBase;
import com.welrerio.wifi.ActivityTabForBulb;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.device.LedDeviceStandIn;
import welrerio.wifi.library.model.Module;

/** The control screens' jobs, each through the screen started with its extras, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ControlScreensTest {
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

    /** The stand-in as a device of that type, its discovery reply handed to the app's ConnectionManager. */
    static LedDeviceStandIn startFound(int type) throws Exception {
        // A started device is not listed until its discovery reply, an ip,mac,module line, is
        // handed to onFoundModule.
        LedDeviceStandIn device = startDevice(4, type);
        ConnectionManager.getCurrent().onFoundModule(null, Module.parse(DEVICE_IP + "," + MAC + "," + MODULE_ID));
        // Waits until any listed device is local over Wi-Fi, not this MAC in particular.
        assertTrue(waitFor(20000, () -> ConnectionManager.getCurrent().getDevices().stream()
                .anyMatch(d -> d.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi)));
        return device;
    }

    /** The screen started with the extras the Flutter page_device_control gives. */
    static <T extends Activity> T open(Class<T> screen, int type) {
        // setup runs create, start and resume; the idle then runs work the screen posted while
        // starting.
        T activity = Robolectric.buildActivity(screen, controlIntent(type)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent controlIntent(int type) {
        // The group list holds only MAC, so the screen controls the single device; wiring type 0
        // is passed as is.
        return new Intent().putExtra(ActivityCMDBase.DEVICE_TITLE, "Lamp")
                .putExtra(ActivityCMDBase.DEVICE_TYPE, type)
                .putStringArrayListExtra(ActivityCMDBase.GROUP_DEVICE_MAC, new ArrayList<>(Collections.singletonList(MAC)))
                .putExtra(ActivityCMDBase.WIRING_TYPE, 0);
    }

    static Menu menu(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    static void tap(Activity screen, int menuItem) {
        // performIdentifierAction runs the item's action as if it were chosen from the menu; the
        // idle lets the resulting work run.
        menu(screen).performIdentifierAction(menuItem, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static PopupWindow popup() {
        // The latest popup shown in the application, which holds the action sheets and the tab
        // adjust panels.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the action-sheet row with that text. */
    static void pick(String text) {
        // Each row is built fresh from the adapter with no view to reuse and is taken to be a
        // TextView.
        ListView list = popup().getContentView().findViewById(R.id.uc_pop_action_sheet_lstView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row).getText().toString().equals(text)) {
                // Fires the list's item listener with the row's index as both position and id; the
                // first matching row wins.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Ends the test when no row has exactly that text.
        fail("no row " + text);
    }

    static void selectTab(Activity activity, int titleRes) {
        TabLayout tabs = activity.findViewById(R.id.a_command_tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Every tab whose text equals the resource string is selected; the idle lets the pager
            // and menu follow.
            if (tabs.getTabAt(i).getText().toString().equals(activity.getString(titleRes))) tabs.getTabAt(i).select();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static List<String> tabTitles(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.a_command_tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    @Test
    public void powerToggleSwitchesTheDeviceAndTheIconFollows() throws Exception {
        device = startFound(LedDeviceStandIn.TYPE_BULB);
        ActivityTabForBulb screen = open(ActivityTabForBulb.class, LedDeviceStandIn.TYPE_BULB);
        MenuItem power = menu(screen).findItem(R.id.menu_command_base_Switch);
        // getCreatedFromResId tells which drawable the menu icon was made from.
        assertEquals(R.drawable.ic_power_on, shadowOf(power.getIcon()).getCreatedFromResId());

        tap(screen, R.id.menu_command_base_Switch);
        assertTrue(waitFor(5000, () -> !device.isPowerOn()));
        // The icon is polled too, since it may change after the device does.
        assertTrue(waitFor(5000, () -> shadowOf(power.getIcon()).getCreatedFromResId() == R.drawable.ic_power_off));
    }

    /** Opens the tab's popup through its Adjust button. */
    static View adjust(ActivityTabForBulb screen, int tab) {
        selectTab(screen, tab);
        // The tab's index among the titles picks its fragment, so screen.fragments must be in tab
        // order. The fragment's Adjust button opens the popup whose content is returned.
        int index = tabTitles(screen).indexOf(screen.getString(tab));
        screen.fragments.get(index).requireView().findViewById(R.id.btn_control_adjust).performClick();
        return popup().getContentView();
    }

    static void confirm(View popup, int button) {
        popup.findViewById(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void bulbScreenShowsItsTabsAndTheMenuFollowsTheTab() throws Exception {
        device = startFound(LedDeviceStandIn.TYPE_BULB);
        ActivityTabForBulb screen = open(ActivityTabForBulb.class, LedDeviceStandIn.TYPE_BULB);
        assertEquals(Arrays.asList("CCT", "Warm", "Cool", "Candle", "Mic"), tabTitles(screen));
        assertEquals("Lamp", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());

        selectTab(screen, R.string.tab_name_cool);
        // Cool is the third tab, so the pager shows item 2.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.a_command_ViewPager)).getCurrentItem());
        assertTrue(menu(screen).findItem(R.id.menu_command_base_Timer).isVisible());
        selectTab(screen, R.string.tab_name_mic);
        // Mic is the fifth tab, item 4; on it the Switch and Delay items are hidden.
        assertEquals(4, ((ViewPager) screen.findViewById(R.id.a_command_ViewPager)).getCurrentItem());
        assertFalse(menu(screen).findItem(R.id.menu_command_base_Switch).isVisible());
        assertFalse(menu(screen).findItem(R.id.menu_command_base_Delay).isVisible());
    }

    @Test
    public void eachBulbTabChangesTheDeviceState() throws Exception {
        device = startFound(LedDeviceStandIn.TYPE_BULB);
        ActivityTabForBulb screen = open(ActivityTabForBulb.class, LedDeviceStandIn.TYPE_BULB);

        View cct = adjust(screen, R.string.tab_name_cct);
        ((SeekBar) cct.findViewById(R.id.pop_mode_seletor_cct_seekBarLight)).setProgress(40);
        confirm(cct, R.id.pop_mode_seletor_cct_btnConfirm);
        assertTrue(waitFor(5000, () -> device.warmWhite() == 51 && device.coldWhite() == 51));

        // Warm is confirmed without touching its controls.
        confirm(adjust(screen, R.string.tab_name_warm), R.id.pop_mode_seletor_warm_btnConfirm);
        assertTrue(waitFor(5000, () -> device.warmWhite() == 255 && device.coldWhite() == 0));

        View cool = adjust(screen, R.string.tab_name_cool);
        ((SeekBar) cool.findViewById(R.id.pop_mode_seletor_brightness_seekBarLight)).setProgress(128);
        confirm(cool, R.id.pop_mode_seletor_brightness_btnConfirm);
        assertTrue(waitFor(5000, () -> device.warmWhite() == 0 && device.coldWhite() == 128));

        confirm(adjust(screen, R.string.str_candle), R.id.pop_mode_seletor_rgb_btnConfirm);
        // a bulb's candle flickers its colour temperature (code 8), medium amplitude
        assertTrue(waitFor(5000, () -> Arrays.equals(new int[]{8, 2, 100, 50}, device.candle())));
    }

    @Test
    public void autoOnOffSheetSendsDelayedAndSlowSwitches() throws Exception {
        device = startFound(LedDeviceStandIn.TYPE_BULB);
        ActivityTabForBulb screen = open(ActivityTabForBulb.class, LedDeviceStandIn.TYPE_BULB);

        tap(screen, R.id.menu_command_base_Delay);
        pick("Switch after a delay");
        // The second sheet picks the time. Each pick reads the latest popup, so the sheets must
        // come in this order.
        pick("10 s");
        // the light is on, so it is switched off in 10 s, with a 2 s fade
        assertTrue(waitFor(5000, () -> Arrays.equals(new int[]{0, 200, 10}, device.powerOverDuration())));
        // The switch is delayed, so the light is still on right after the command.
        assertTrue(device.isPowerOn());
        assertEquals("The light switches in 10 s", ShadowToast.getTextOfLatestToast());

        tap(screen, R.id.menu_command_base_Delay);
        pick("Switch slowly");
        pick("30 s");
        assertTrue(waitFor(5000, () -> Arrays.equals(new int[]{0, 3000, 0}, device.powerOverDuration())));
        // Unlike the delayed switch, this one leaves the device off once it is received.
        assertFalse(device.isPowerOn());
    }

    @Test
    public void timerListShowsTheDeviceTimers() throws Exception {
        device = startFound(LedDeviceStandIn.TYPE_BULB);
        // 86 bytes led by 0x21, all zero except the two set to 0xF0. The last byte holds the
        // checksum of the 85 bytes before it.
        byte[] setTimers = new byte[86];
        setTimers[0] = 0x21;
        setTimers[1] = (byte) 0xF0;
        setTimers[1 + 2 * 14] = (byte) 0xF0;
        setTimers[85] = (byte) CommandBuilder.checksum(setTimers, 85);
        BaseDeviceInfo lamp = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(MAC);
        // Sent straight through TimerCommands before the screen opens, and must report success.
        assertTrue(TimerCommands.sendData(lamp, setTimers).getResult());
        ActivityTabForBulb screen = open(ActivityTabForBulb.class, LedDeviceStandIn.TYPE_BULB);

        tap(screen, R.id.menu_command_base_Timer);
        // The start is only recorded, so the timer list is built from that intent.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityCMDTimerList.class.getName(), started.getComponent().getClassName());
        ActivityCMDTimerList timers = Robolectric.buildActivity(ActivityCMDTimerList.class, started).setup().get();
        ListView list = timers.findViewById(R.id.lv_timers);
        // Waits for the list to fill from the device's reply: two entries, the first labelled
        // Timer 1: on.
        assertTrue(waitFor(8000, () -> list.getAdapter().getCount() == 2));
        assertEquals("Timer 1: on", list.getAdapter().getItem(0));
        assertTrue(((TextView) timers.findViewById(R.id.tv_device_clock)).getText().toString().startsWith("Device clock: 20"));
    }

    @Test
    public void firmwarePromptLeadsToTheUpgradeTheCloudRecords() throws Exception {
        CloudStandIn cloud = CloudTestSupport.startCloud();
        try {
            CloudTestSupport.logIn("ann@example.com");
            // The release is published before the device is found so the prompt can appear as the
            // screen opens.
            cloud.publishRelease(MODULE_ID, 5, "Smoother fades");
            device = startFound(LedDeviceStandIn.TYPE_BULB);
            ActivityTabForBulb screen = open(ActivityTabForBulb.class, LedDeviceStandIn.TYPE_BULB);
            assertTrue(waitFor(8000, () -> ShadowDialog.getLatestDialog() != null));
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();

            // For a device found on the LAN, the positive button starts DeviceOtaActivity, with
            // the version name as an extra.
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals("V4.5", started.getStringExtra("newVerName"));
            DeviceOtaActivity ota = Robolectric.buildActivity(DeviceOtaActivity.class, started).setup().get();
            assertEquals("Smoother fades", ((TextView) ota.findViewById(R.id.tv_update_content)).getText().toString());
            ota.findViewById(R.id.btn_upgrade).performClick();
            // The upgrade is recorded by the cloud, and the screen reports it in its result line.
            assertTrue(waitFor(8000, () -> cloud.upgraded().size() == 1));
            assertEquals("The cloud is upgrading the device to V4.5.",
                    ((TextView) ota.findViewById(R.id.tv_ota_result)).getText().toString());
        } finally {
            cloud.close();
        }
    }

    @Test
    public void remoteOnlyDeviceShowsItsNoteAndIsSwitchedThroughTheCloud() throws Exception {
        CloudStandIn cloud = CloudTestSupport.startCloud();
        try {
            // Started but never passed to onFoundModule, so the device is known only from the
            // cloud list and the screen shows the remote-only note.
            device = startDevice(4, LedDeviceStandIn.TYPE_BULB);
            CloudTestSupport.logIn("ann@example.com");
            CloudTestSupport.await(CloudApi.bindModule(CloudTestSupport.module("Lamp"), "", "SetUp"));
            ConnectionManager.getCurrent().loadRemoteDevices();
            assertTrue(waitFor(8000, () -> ConnectionManager.getCurrent().findDeviceInfoByMacAddress(MAC) != null));
            ActivityTabForBulb screen = open(ActivityTabForBulb.class, LedDeviceStandIn.TYPE_BULB);

            TextView note = findText(screen.getWindow().getDecorView(), screen.getString(R.string.remote_not_work2));
            assertNotNull(note);
            // The note's button sets Remote_OnlyRemote_Note to false; it is read with true as the
            // default.
            findText(screen.getWindow().getDecorView(), "Don't show again").performClick();
            assertFalse(AppSettings.getInstance().getBoolean("Remote_OnlyRemote_Note", true));

            tap(screen, R.id.menu_command_base_Switch);
            // No local find was ever given, so the switch must reach the device by another path;
            // the longer wait covers it.
            assertTrue(waitFor(8000, () -> !device.isPowerOn()));
        } finally {
            cloud.close();
        }
    }

    /**
     * Depth-first search from view for a TextView whose text equals text exactly; returns the
     * first in child order, or null.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void leavingTheRgbScreenAtOnceLeavesNoModeChangeBehind() throws Exception {
        device = startFound(LedDeviceStandIn.TYPE_RGB);
        ActivityController<ActivityTabForRGB> screen =
                Robolectric.buildActivity(ActivityTabForRGB.class, controlIntent(LedDeviceStandIn.TYPE_RGB)).setup();
        // Only 100 ms of looper time pass before the screen goes through pause, stop and destroy.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // There is no assertion: the test passes if running the looper a second further throws
        // nothing.
        screen.pause().stop().destroy();
        // the mic tab's mode change was posted for 500 ms later; its fragment is gone by then
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void backOnTheMicTabOffersTheExitSheet() throws Exception {
        device = startFound(LedDeviceStandIn.TYPE_BULB);
        ActivityTabForBulb screen = open(ActivityTabForBulb.class, LedDeviceStandIn.TYPE_BULB);
        selectTab(screen, R.string.tab_name_mic);
        // On the mic tab, onKeyDown consumes Back and raises the exit sheet instead of closing.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        pick("Back to the device list");
        // Picking the back-to-list row finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
