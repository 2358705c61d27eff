package com.welrerio.wifi.control;

import static com.welrerio.wifi.LanTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import com.google.android.material.tabs.TabLayout;
import com.welrerio.wifi.ActivityCMDBase;
import com.welrerio.wifi.ActivityTabForBulb;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        LedDeviceStandIn device = startDevice(4, type);
        ConnectionManager.getCurrent().onFoundModule(null, Module.parse(DEVICE_IP + "," + MAC + "," + MODULE_ID));
        assertTrue(waitFor(20000, () -> ConnectionManager.getCurrent().getDevices().stream()
                .anyMatch(d -> d.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi)));
        return device;
    }

    /** The screen started with the extras the Flutter page_device_control gives. */
    static <T extends Activity> T open(Class<T> screen, int type) {
        Intent intent = new Intent().putExtra(ActivityCMDBase.DEVICE_TITLE, "Lamp")
                .putExtra(ActivityCMDBase.DEVICE_TYPE, type)
                .putStringArrayListExtra(ActivityCMDBase.GROUP_DEVICE_MAC, new ArrayList<>(Collections.singletonList(MAC)))
                .putExtra(ActivityCMDBase.WIRING_TYPE, 0);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    static Menu menu(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    static void tap(Activity screen, int menuItem) {
        menu(screen).performIdentifierAction(menuItem, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the action-sheet row with that text. */
    static void pick(String text) {
        ListView list = popup().getContentView().findViewById(R.id.uc_pop_action_sheet_lstView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row).getText().toString().equals(text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        fail("no row " + text);
    }

    static void selectTab(Activity activity, int titleRes) {
        TabLayout tabs = activity.findViewById(R.id.a_command_tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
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
        assertEquals(R.drawable.ic_power_on, shadowOf(power.getIcon()).getCreatedFromResId());

        tap(screen, R.id.menu_command_base_Switch);
        assertTrue(waitFor(5000, () -> !device.isPowerOn()));
        assertTrue(waitFor(5000, () -> shadowOf(power.getIcon()).getCreatedFromResId() == R.drawable.ic_power_off));
    }
}
