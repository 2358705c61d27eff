/*
 * Checks the account's device list through CloudApi against a running LED device and cloud, both
 * started before each test and closed after it. Tests bind the device as module("Lamp") and then
 * follow it through listing, renaming and removal. They also cover the token and security ID a
 * bind needs, the online flag, and sharing with a second account.
 */
package app.cloud;

import static app.cloud.CloudTestSupport.DEVICE_MAC;
import static app.cloud.CloudTestSupport.await;
import static app.cloud.CloudTestSupport.awaitError;
import static app.cloud.CloudTestSupport.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.Models.SODeviceNameInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.Models.SOUserAccount;
import com.welrerio.wifi.WebService.Models.SoShareDeviceDetail;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import settings.AppSettings;
import standin.cloud.CloudStandIn;
import standin.device.LedDeviceStandIn;

/** The account's devices through CloudApi: binding at set-up, listing with state, naming, sharing. */
@RunWith(RobolectricTestRunner.class)
public class CloudDevicesTest {
    private LedDeviceStandIn device;
    private CloudStandIn cloud;

    @Before
    public void startStandIns() throws Exception {
        device = CloudTestSupport.startDevice();
        cloud = CloudTestSupport.startCloud();
    }

    @After
    public void stopStandIns() {
        device.close();
        if (cloud != null) cloud.close();
    }

    @Test
    public void boundDeviceIsListedWithItsStateRenamedAndRemoved() {
        CloudTestSupport.logIn("ann@example.com");
        assertTrue(await(CloudApi.bindModule(module("Lamp"), "", "SetUp")));

        List<SOModuleItem> devices = await(CloudApi.fetchMyDevices());
        assertEquals(1, devices.size());
        assertEquals("Lamp", devices.get(0).deviceName);
        assertTrue(devices.get(0).online);
        // fetchMyDevices reports the bound device as online with a state string, of which only the
        // first four hex digits are compared.
        assertTrue(devices.get(0).stateHex.startsWith("8133"));

        SODeviceNameInfo name = new SODeviceNameInfo();
        name.macAddress = DEVICE_MAC;
        name.deviceName = "Desk";
        assertTrue(await(CloudApi.updateDeviceName(name)));
        assertEquals("Desk", await(CloudApi.getOneDevice("phone", DEVICE_MAC)).deviceName);

        assertTrue(await(CloudApi.removeDevice(DEVICE_MAC)));
        assertTrue(await(CloudApi.fetchMyDevices()).isEmpty());
        // After removal, the single-device lookup fails with NOT_FOUND rather than returning an
        // item.
        assertEquals(CloudStandIn.NOT_FOUND, awaitError(CloudApi.getOneDevice("phone", DEVICE_MAC)).getCode());
    }

    @Test
    public void setUpBindsWithTheSecurityIdAndStateGoesOfflineWithTheDevice() {
        LoginResponse login = CloudTestSupport.logIn("bob@example.com");
        // Blanking the stored token makes the bind fail with NOT_LOGGED_IN; restoring it lets the
        // same bind pass with the device's own security ID.
        AppSettings.getInstance().putString("Token", "");
        assertEquals(CloudStandIn.NOT_LOGGED_IN, awaitError(CloudApi.bindModule(module("Lamp"), "", "SetUp")).getCode());
        AppSettings.getInstance().putString("Token", login.token);
        assertTrue(await(CloudApi.bindModule(module("Lamp"), device.securityId(), "SetUp")));

        // The online flag follows the device: closing it turns a later lookup offline while the
        // device stays bound.
        device.close();
        SOModuleItem offline = await(CloudApi.getOneDevice("phone", DEVICE_MAC));
        assertFalse(offline.online);
    }

    @Test
    public void sharedDeviceListsItsUsersUntilOneIsRemoved() {
        LoginResponse other = CloudTestSupport.logIn("cid@example.com");
        // The second logIn overwrites the stored token, so the bind and share below act as that
        // account, and the first account becomes the one shared with.
        CloudTestSupport.logIn("dan@example.com");
        await(CloudApi.bindModule(module("Lamp"), "", "SetUp"));

        SoShareDeviceDetail share = new SoShareDeviceDetail();
        share.macAddress = DEVICE_MAC;
        share.userID = "cid@example.com";
        assertTrue(await(CloudApi.shareDevice(share)));
        List<SOUserAccount> users = await(CloudApi.fetchBindedUsers(DEVICE_MAC));
        assertEquals(2, users.size());

        // Removal is by the shared user's userUniID, which leaves only the owner listed.
        assertTrue(await(CloudApi.removeBindedUser(DEVICE_MAC, other.userUniID)));
        assertEquals("dan@example.com", await(CloudApi.fetchBindedUsers(DEVICE_MAC)).get(0).userID);
        assertEquals(1, await(CloudApi.fetchBindedUsers(DEVICE_MAC)).size());
    }
}
