/*
 * Checks how ConnectionManager merges the logged-in account's cloud bindings with what it finds on
 * the LAN, with a fresh LedDeviceStandIn and CloudStandIn for each test. Setup binds two modules
 * to the account: one for the device's MAC, and one for a MAC that nothing answers for. So the
 * manager should list two devices in both tests. The first test never joins the Wi-Fi, so only the
 * cloud can report the lamp; the second joins first, so the lamp is found locally before the cloud
 * list is loaded.
 */
package com.welrerio.wifi.COMM;

import static app.cloud.CloudTestSupport.await;
import static app.cloud.CloudTestSupport.module;
import static com.welrerio.wifi.LanTestSupport.MAC;
import static com.welrerio.wifi.LanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.cloud.CloudApi;
import app.cloud.CloudTestSupport;

import com.welrerio.wifi.ActivityMain;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.LanTestSupport;
import com.welrerio.wifi.WebService.Models.SOModuleItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudStandIn;
import standin.device.LedDeviceStandIn;

/** ConnectionManager keeps the account's cloud devices that it does not reach on the LAN as remote-only. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDevicesTest {
    private LedDeviceStandIn device;
    private CloudStandIn cloud;

    @Before
    public void startStandIns() throws Exception {
        device = LanTestSupport.startDevice(4);
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.logIn("ann@example.com");
        await(CloudApi.bindModule(module("Lamp"), "", "SetUp"));
        // Rebinding a module under another MAC gives the account a device that nothing answers
        // for, which the first test expects to be Offline.
        SOModuleItem gone = module("Porch");
        gone.macAddress = "B4E842E1AAAA";
        await(CloudApi.bindModule(gone, "", "SetUp"));
    }

    @After
    public void stopStandIns() {
        ConnectionManager.getCurrent().closeConnections();
        device.close();
        // cloud is checked for null because setup may have failed before startCloud returned.
        if (cloud != null) cloud.close();
    }

    @Test
    public void withoutTheLanCloudDevicesAreRemoteOnlyWithTheirStateOrOffline() throws Exception {
        Robolectric.buildActivity(ActivityMain.class).setup();
        ConnectionManager manager = ConnectionManager.getCurrent();
        // Waits until both bindings are listed; without the LAN they can only have come from the
        // cloud.
        assertTrue(waitFor(8000, () -> manager.getDevices().size() == 2));

        BaseDeviceInfo lamp = manager.findDeviceInfoByMacAddress(MAC);
        // The lamp is reachable only through the cloud, yet it is reported as powered on.
        assertEquals(BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly, lamp.getConnectionStatus());
        assertTrue(lamp.isPowerOn());
        assertEquals(BaseDeviceInfo.ConnectionStatus.Offline,
                manager.findDeviceInfoByMacAddress("B4E842E1AAAA").getConnectionStatus());

        // remote control goes over MQTT once logged in with the cloud's MQTT account
        assertTrue(waitFor(8000, manager::isMqttControlEnable));
        // The reply comes back through the cloud, and only its first four characters are compared.
        assertEquals("8133", await(CloudApi.sendCommandForReply(MAC, new byte[]{(byte) 0x81, (byte) 0x8A, (byte) 0x8B, (byte) 0x96}, 14)).substring(0, 4));
    }

    @Test
    public void aDeviceOnTheLanStaysLocal() throws Exception {
        LanTestSupport.joinWifi();
        Robolectric.buildActivity(ActivityMain.class).setup();
        ConnectionManager manager = ConnectionManager.getCurrent();
        assertTrue(waitFor(15000, () -> manager.findDeviceInfoByMacAddress(MAC) != null
                && manager.findDeviceInfoByMacAddress(MAC).getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi));

        // The cloud list is loaded after the lamp is already local. A count of two shows the lamp
        // merged with its binding rather than listed twice.
        manager.loadRemoteDevices();
        assertTrue(waitFor(8000, () -> manager.getDevices().size() == 2));
        assertEquals(BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi, manager.findDeviceInfoByMacAddress(MAC).getConnectionStatus());
        assertEquals("Lamp", manager.findDeviceInfoByMacAddress(MAC).getName());
    }
}
