/*
 * Sends device commands through CloudApi to an LED device reached via the cloud, and checks the
 * device's power state and its replies. Before each test a device and a cloud start, an account
 * logs in and the device is bound, so every command addresses DEVICE_MAC; both are closed after
 * each test. Tests cover batches, the blocking batch, groups, scenes, a closed remote control, and
 * an MQTT request that gets no reply.
 */
package app.cloud;

import static app.cloud.CloudTestSupport.DEVICE_MAC;
import static app.cloud.CloudTestSupport.await;
import static app.cloud.CloudTestSupport.awaitError;
import static app.cloud.CloudTestSupport.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrerio.wifi.COMM.mqtt.MQTTLoginInfo;
import com.welrerio.wifi.WebService.Models.SOAddGroup;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;
import com.welrerio.wifi.WebService.Models.SOGroupAddDelete;
import com.welrerio.wifi.WebService.Models.SOGroupInfo;
import com.welrerio.wifi.WebService.Models.SOSaveSceneDetailItem;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.Models.SynchronizeGroupScene;
import com.welrerio.wifi.WebService.Models.WidgetResponse;
import com.welrerio.wifi.Data.model.SceneItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import mqtt.MqttManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudStandIn;
import standin.device.LedDeviceStandIn;

/** Commands to devices through the cloud: one by one, by group, by scene, and over MQTT. */
@RunWith(RobolectricTestRunner.class)
public class CloudCommandsTest {
    /**
     * The state query is sent as bytes with a reply length of 14 bytes, while POWER_OFF travels as
     * hex text inside a command item.
     */
    private static final byte[] STATE_QUERY = {(byte) 0x81, (byte) 0x8A, (byte) 0x8B, (byte) 0x96};
    private static final String POWER_OFF = "71240FA4";

    private LedDeviceStandIn device;
    private CloudStandIn cloud;

    @Before
    public void startStandIns() throws Exception {
        device = CloudTestSupport.startDevice();
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.logIn("ann@example.com");
        await(CloudApi.bindModule(module("Lamp"), "", "SetUp"));
    }

    @After
    public void stopStandIns() {
        device.close();
        if (cloud != null) cloud.close();
    }

    private static SODataCommandItem command(String hex) {
        SODataCommandItem item = new SODataCommandItem();
        item.macAddress = DEVICE_MAC;
        item.hexData = hex;
        return item;
    }

    @Test
    public void batchReachesTheDeviceAndRequestReturnsItsReply() {
        assertTrue(await(CloudApi.sendCommandBatch(Collections.singletonList(command(POWER_OFF)))));
        // The device may switch after the call returns, so the test idles until the device itself
        // reports power off.
        CloudTestSupport.idleUntil(() -> !device.isPowerOn());

        String reply = await(CloudApi.sendRequestCommand(DEVICE_MAC, STATE_QUERY, 14));
        // The 14 reply bytes come back as 28 hex digits, and digits 4 and 5 are the third byte.
        assertEquals(28, reply.length());
        assertEquals("24", reply.substring(4, 6));
    }

    @Test
    public void blockingBatchWaitsForItsOwnReply() throws Exception {
        // The blocking call runs on its own thread; the loop waits until that thread parks, so the
        // signal below reaches a call that is already waiting.
        Thread caller = new Thread(() -> CloudApi.sendCommandBatchBlocking(Collections.singletonList(command(POWER_OFF))));
        caller.start();
        while (caller.getState() != Thread.State.WAITING) Thread.sleep(10);
        CloudApi.signalWaiter(); // as another call's failure does
        // After a signal meant for another call, this call must still be waiting half a second
        // later; it may end only once the device is off.
        caller.join(500);
        assertTrue(caller.isAlive());
        CloudTestSupport.idleUntil(() -> !caller.isAlive() && !device.isPowerOn());
    }

    @Test
    public void groupSwitchesItsDevicesAndKeepsItsMembersAndScenes() throws Exception {
        SOAddGroup add = new SOAddGroup();
        add.groupName = "Living room";
        add.macAddresses = Collections.singletonList(DEVICE_MAC);
        SOGroupInfo group = await(CloudApi.addUserGroup(add));
        assertEquals("Living room", await(CloudApi.fetchUserGroups()).get(0).groupName);

        // The group call answers with the devices it reached in allow and any failures in
        // errorInfo; the power change is then awaited on the device itself, for up to 5 s.
        WidgetResponse off = await(CloudApi.manipulateGroup(group.groupUniID, false));
        assertEquals(Collections.singletonList(DEVICE_MAC), off.allow);
        assertEquals("", off.errorInfo);
        assertTrue(com.welrerio.wifi.LanTestSupport.waitFor(5000, () -> !device.isPowerOn()));

        SOSceneItem scene = await(CloudApi.saveScene(new SceneItem("", "Evening", "md5", "png")));
        SynchronizeGroupScene sync = new SynchronizeGroupScene();
        sync.groupUniID = group.groupUniID;
        sync.sceneUniIDs = Collections.singletonList(scene.sceneUniId);
        // The group-scene link echoes back the scene IDs it stored.
        assertEquals(sync.sceneUniIDs, await(CloudApi.batchGroupScene(sync)).sceneUniIDs);

        SOGroupAddDelete change = new SOGroupAddDelete();
        change.groupUniID = group.groupUniID;
        change.deleteMacAddresses = Collections.singletonList(DEVICE_MAC);
        // Removing the only member leaves the group with no MAC addresses before the group itself
        // is deleted.
        assertTrue(await(CloudApi.updateGroupAndDevices(change)).macAddresses.isEmpty());
        assertTrue(await(CloudApi.deleteUserGroup(group.groupUniID)));
        assertTrue(await(CloudApi.fetchUserGroups()).isEmpty());
    }

    @Test
    public void sceneRunsItsCommandsAndReportsDevicesItCannotReach() throws Exception {
        SOSceneItem scene = await(CloudApi.saveScene(new SceneItem("", "Evening", "md5", "png")));
        // Passing the existing sceneUniId with a new name through saveSceneNamed renames that
        // scene, and the reply carries the new name.
        assertEquals("Night", await(CloudApi.saveSceneNamed(new SceneItem(scene.sceneUniId, "", "md5", "png"), "Night")).sceneName);
        SOSaveSceneDetailItem detail = new SOSaveSceneDetailItem();
        detail.sceneUniId = scene.sceneUniId;
        detail.items = Arrays.asList(command(POWER_OFF));
        await(CloudApi.saveSceneDetail(detail));
        assertEquals(1, await(CloudApi.fetchSceneList()).get(0).items.size());

        WidgetResponse run = await(CloudApi.manipulateScene(scene.sceneUniId));
        assertEquals(Collections.singletonList(DEVICE_MAC), run.allow);
        assertTrue(com.welrerio.wifi.LanTestSupport.waitFor(5000, () -> !device.isPowerOn()));

        // Closing the device turns the next scene run into a partial failure: the call still
        // succeeds but reports the MAC as unreached, while a direct request becomes an error.
        device.close();
        WidgetResponse unreachable = await(CloudApi.manipulateScene(scene.sceneUniId));
        assertTrue(unreachable.allow.isEmpty());
        assertTrue(unreachable.errorInfo.contains(DEVICE_MAC));
        assertEquals(CloudStandIn.DEVICE_UNREACHABLE, awaitError(CloudApi.sendRequestCommand(DEVICE_MAC, STATE_QUERY, 14)).getCode());

        assertEquals(scene.sceneUniId, await(CloudApi.deleteScene(scene.sceneUniId)));
        assertTrue(await(CloudApi.fetchSceneList()).isEmpty());
    }

    @Test
    public void closedRemoteControlRefusesCommands() {
        assertTrue(await(CloudApi.closeRemoteController(DEVICE_MAC)));
        // Once remote control is closed for the MAC, a request to it ends in the REFUSED error
        // instead of a reply.
        assertEquals(CloudStandIn.REFUSED, awaitError(CloudApi.sendRequestCommand(DEVICE_MAC, STATE_QUERY, 14)).getCode());
    }

    @Test
    public void mqttRequestWithoutReplyTimesOut() throws Exception {
        MQTTLoginInfo info = await(CloudApi.fetchMqttLoginInfo());
        MqttManager.getInstance().login(info);

        final Throwable[] failure = new Throwable[1];
        // 0000000000AA is not the bound device's MAC, so no reply is expected; any error is
        // captured for the check below.
        CloudApi.sendCommandForReply("0000000000AA", STATE_QUERY, 14).subscribe(hex -> { }, e -> failure[0] = e);
        // Advancing the main looper by 6 s lets the reply timer run out; the assertion message
        // prints whatever arrived instead, or null.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(String.valueOf(failure[0]), failure[0] instanceof java.util.concurrent.TimeoutException);
    }
}
