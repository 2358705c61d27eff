package com.welrerio.wifi;

import static com.welrerio.wifi.LanTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.colorful.StaticColorfulColor;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import standin.device.LedDeviceStandIn;

/** The strips' colourful presets (StaticColorfulFragment and its screens), against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ColorfulTest {
    private LedDeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        joinWifi();
        device = startDevice(4);
        ConnectionManager.getCurrent().startDiscovery();
        assertTrue(waitFor(20000, () -> ConnectionManager.getCurrent().getDevices().stream()
                .anyMatch(d -> d.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi)));
    }

    @After
    public void tearDown() {
        ConnectionManager.getCurrent().closeConnections();
        device.close();
    }

    @Test
    public void beadPreviewLightsTheChosenLength() throws Exception {
        ArrayList<StaticColorfulColor> colors = new ArrayList<>(Arrays.asList(
                new StaticColorfulColor(0, Color.RED, 0f), new StaticColorfulColor(1, Color.BLUE, 1f)));
        Intent intent = new Intent().putStringArrayListExtra("GROUP_DEVICE_MAC", new ArrayList<>(Arrays.asList(MAC)))
                .putExtra("GRADUAL", true).putParcelableArrayListExtra("COLORS", colors);
        ActivityStaticColorfulSetting screen = Robolectric.buildActivity(ActivityStaticColorfulSetting.class, intent).setup().get();
        screen.findViewById(R.id.btn_preview_length).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.plus_btn).performClick();
        assertTrue(waitFor(5000, () -> device.staticColorful() != null && device.staticColorful()[3] == 76));
    }
}
