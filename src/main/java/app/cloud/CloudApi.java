package app.cloud;

import ai.o_2;
import ai.t_2;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.welrerio.wifi.COMM.mqtt.MQTTLoginInfo;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttCommand;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttDeviceResponse;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.WebService.Models.AlexaRequest;
import com.welrerio.wifi.WebService.Models.AlexaUrlResponse;
import com.welrerio.wifi.WebService.Models.BaseResponse;
import com.welrerio.wifi.WebService.Models.InsideIcon;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.Models.ModuleDetailInfo;
import com.welrerio.wifi.WebService.Models.Nation;
import com.welrerio.wifi.WebService.Models.RegisterResponse;
import com.welrerio.wifi.WebService.Models.SOAddGroup;
import com.welrerio.wifi.WebService.Models.SOBindModuleItem;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;
import com.welrerio.wifi.WebService.Models.SODeviceNameInfo;
import com.welrerio.wifi.WebService.Models.SOGroupAddDelete;
import com.welrerio.wifi.WebService.Models.SOGroupInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.Models.SOOTACheckCode;
import com.welrerio.wifi.WebService.Models.SOSaveSceneDetailItem;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.Models.SOUpdateInfo;
import com.welrerio.wifi.WebService.Models.SOUserAccount;
import com.welrerio.wifi.WebService.Models.SoAppUpdateDetail;
import com.welrerio.wifi.WebService.Models.SoAppUpdateInfo;
import com.welrerio.wifi.WebService.Models.SoShareDeviceDetail;
import com.welrerio.wifi.WebService.Models.SynchronizeGroupScene;
import com.welrerio.wifi.WebService.Models.WidgetResponse;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import locator.ServiceLocator;

import mqtt.MqttManager;

import net.ApiRetrofitClient;
import net.JsonParser;
import net.ObservableHelper;
import net.RequestBodies;
import net.RequestErrorCallback;
import net.ResponseMapper;

import org.json.JSONException;
import org.json.JSONObject;

import pg.k_2;

import z1.HexUtils;

import wd.f_2;
import wd.g_2;

public class CloudApi extends ObservableHelper {

    /**
     * Single monitor shared by every sendAndWait call; completeResponse and signalWaiter notify on
     * it.
     */
    private static final Object lock = new Object();

    /**
     * The outcome of reportError is intentionally discarded.
     */
    private static void onErrorReported(Boolean success) {
        // 空实现
    }

    /**
     * Replaces the default 400 error with success (code 0, empty message) before waking the
     * blocked caller.
     */
    private static void completeResponse(BaseResponse response, Object data) {
        response.data = data;
        response.code = 0; // status OK
        response.msg = "";
        // Called last, so the woken caller reads the fully updated response.
        notifyWaiters();
    }

    /**
     * Sends payload as hex over MQTT and emits the hex of one reply from deviceMac whose decoded
     * length equals expectedResponseLength.
     */
    private static void sendMqttCommand(String deviceMac, byte[] payload, int expectedResponseLength,
                                        final g_2<String> emitter) {
        MqttCommand mqttCommand = new MqttCommand(deviceMac, HexUtils.toHex(payload));
        ServiceLocator.getInstance()
                .get(MqttManager.class)
                .send(Collections.singletonList(mqttCommand), new MqttManager.MqttResponseFilter() {
                    // Holds the last reply accepted by filter; stays null if none matched.
                    byte[] responseBody = null;

                    @Override
                    public boolean filter(MqttDeviceResponse mqttDeviceResponse) {
                        byte[] rawBody = HexUtils.fromHex(mqttDeviceResponse.getHex());
                        // The MAC is compared case-insensitively, so "aa:bb" matches "AA:BB". A
                        // reply from the right device with a different byte length is rejected.
                        boolean isMacEqualsAndLengthEqualsExpected =
                                Objects.equals(mqttDeviceResponse.getDeviceMac().toUpperCase(), deviceMac.toUpperCase())
                                        && rawBody.length == expectedResponseLength;
                        if (isMacEqualsAndLengthEqualsExpected) {
                            responseBody = rawBody;
                        }
                        // Returns true only for the reply that was kept.
                        return isMacEqualsAndLengthEqualsExpected;
                    }

                    @Override
                    public void onReceiveFinish() {
                        // Emits nothing when no reply matched, or when emitter.f() is true.
                        if (responseBody != null && !emitter.f()) {
                            emitter.onNext(HexUtils.toHex(responseBody));
                        }
                    }

                    @Override
                    public void onTimeOut() {
                        // A timeout is passed on as a TimeoutException with an empty message.
                        emitter.a(new TimeoutException(""));
                    }
                });
    }

    /**
     * The outcome of the upgrade confirmation is intentionally ignored.
     */
    private static void onUpgradeConfirmed(Boolean ignored) {
        // no-op
    }

    public static f_2<Boolean> linkAlexa(String device, String token) {
        JsonObject body = new JsonObject();
        body.addProperty("os", device);
        body.addProperty("code", token);
        return wrap(
                service().linkToAlexa(RequestBodies.jsonBody(body.toString()))
        ).z(new ResponseMapper<>());
    }

    public static f_2<MQTTLoginInfo> fetchMqttLoginInfo() {
        return wrap(service().mqttInfo()).z(new ResponseMapper<>());
    }

    public static f_2<List<SOSceneItem>> fetchSceneList() {
        return wrap(service().loadScene()).z(new ResponseMapper<>());
    }

    public static f_2<List<InsideIcon>> fetchSceneIcons() {
        return wrap(service().loadSceneIcon()
                .z(new ResponseMapper<>()));
    }

    public static f_2<SoAppUpdateInfo> checkAppVersion(SoAppUpdateDetail versionInfo) {
        return wrap(service().versionComparison(RequestBodies.jsonBody(JsonParser.instance().toJson(versionInfo)))
                .z(new ResponseMapper<>()));
    }

    /**
     * notify wakes at most one thread blocked on lock.
     */
    private static void notifyWaiters() {
        synchronized (lock) {
            lock.notify();
        }
    }

    public static f_2<LoginResponse> login(String account, String password, String clientId) {
        JsonObject body = new JsonObject();
        body.addProperty("userID", account);
        body.addProperty("password", password);
        body.addProperty("clientID", clientId);
        return wrap(
                service().login(RequestBodies.jsonBody(body.toString()))
        ).z(new ResponseMapper<>());
    }

    public static f_2<WidgetResponse> manipulateGroup(String groupId, boolean turnOn) {
        JsonObject element = new JsonObject();
        element.addProperty("groupUniID", groupId);
        element.addProperty("manipulation", turnOn);
        return wrap(service().manipulationGroup(RequestBodies.jsonBody(element.toString())))
                .z(new ResponseMapper<>());
    }

    public static f_2<WidgetResponse> manipulateScene(String sceneId) {
        JsonObject element = new JsonObject();
        element.addProperty("sceneUniID", sceneId);
        return wrap(service().manipulationScene(RequestBodies.jsonBody(element.toString())))
                .z(new ResponseMapper<>());
    }

    public static f_2<RegisterResponse> registerUser(String account, String password, String countryCode) {
        JsonObject body = new JsonObject();
        body.addProperty("userID", account);
        body.addProperty("password", password);
        body.addProperty("serverCode", countryCode);
        return wrap(service().registerUser(RequestBodies.jsonBody(body.toString()))).z(new ResponseMapper<>());
    }

    public static f_2<Boolean> removeBindedUser(String deviceUniId, String userUniId) {
        return wrap(service().removeBindedUserItem(deviceUniId, userUniId)).z(new ResponseMapper<>());
    }

    public static f_2<Boolean> removeDevice(String deviceUniId) {
        return wrap(service().removeDevice(deviceUniId)).z(new ResponseMapper<>());
    }

    /**
     * Fire-and-forget: the result goes to onErrorReported, and failures only reach
     * printStackTrace.
     */
    public static void reportError(String deviceId, String errorMessage) {
        JsonObject body = new JsonObject();
        body.addProperty("uniID", deviceId);
        body.addProperty("errorMessage", errorMessage);
        wrap(service().reportError(RequestBodies.jsonBody(body.toString())))
                .z(new ResponseMapper<>())
                .P(CloudApi::onErrorReported, Throwable::printStackTrace);
    }

    // Subscribes and blocks the calling thread until the request succeeds or fails.
    private static <T> BaseResponse<T> sendAndWait(f_2<T> observable) throws InterruptedException {
        // Starts as a generic 400 error. Success or a RequestErrorException overwrites it before
        // the waiter is woken.
        BaseResponse<T> errorResponse = new BaseResponse<>();

        errorResponse.data = null;
        errorResponse.code = 400;
        errorResponse.msg = "未知错误";

        // Success stores data with code 0; a RequestErrorException copies its own code and
        // message.
        observable.P(data -> completeResponse(errorResponse, data), new RequestErrorCallback() {
            @Override
            public void onRequestError(RequestErrorException e) {
                errorResponse.code = e.getCode();
                errorResponse.msg = e.getMessage();
                signalWaiter();
            }
        });

        // Blocks until some thread calls notify on lock.
        synchronized (lock) {
            lock.wait();
        }
        return errorResponse;
    }

    public static f_2<Boolean> updatePassword(String oldPassword, String newPassword) {
        JsonObject body = new JsonObject();
        body.addProperty("oldPassword", oldPassword);
        body.addProperty("newPassword", newPassword);
        return wrap(service().updatePassword(RequestBodies.jsonBody(body.toString())))
                .z(new ResponseMapper<>());
    }

    /**
     * The response is not handed back to the caller.
     */
    public static void resetSocketSuccess(String deviceId) {
        wrap(service().resetedSocketSuccess(deviceId))
                .z(new ResponseMapper<>())
                .N();
    }

    /**
     * Uses sceneName in place of the scene's own name; the other fields come from scene.
     */
    public static f_2<SOSceneItem> saveSceneNamed(SceneItem scene, String sceneName) {
        JsonObject body = new JsonObject();
        body.addProperty("sceneUniId", scene.getSceneUniId());
        body.addProperty("sceneName", sceneName);
        body.addProperty("fileMd5", scene.getFileMd5());
        body.addProperty("fileFormat", scene.getFileFormat());
        return wrap(service().saveScene(RequestBodies.jsonBody(body.toString())))
                .z(new ResponseMapper<>());
    }

    public static f_2<SOSceneItem> saveSceneDetail(SOSaveSceneDetailItem scene) {
        // Serialized whole through JsonParser, unlike saveScene, which builds its body field by
        // field.
        String body = JsonParser.instance().toJson(scene);
        return wrap(service().saveSceneItems(RequestBodies.jsonBody(body)))
                .z(new ResponseMapper<>());
    }

    public static f_2<SOSceneItem> saveScene(SceneItem scene) {
        JsonObject body = new JsonObject();
        body.addProperty("sceneUniId", scene.getSceneUniId());
        body.addProperty("sceneName", scene.getSceneName());
        body.addProperty("fileMd5", scene.getFileMd5());
        body.addProperty("fileFormat", scene.getFileFormat());
        return wrap(service().saveScene(RequestBodies.jsonBody(body.toString())))
                .z(new ResponseMapper<>());
    }

    /**
     * Body shape: {"dataCommandItems": [...]}.
     */
    public static f_2<Boolean> sendCommandBatch(List<SODataCommandItem> commands) {
        Map<String, List<SODataCommandItem>> map = new HashMap<>();
        map.put("dataCommandItems", commands);
        String jsonBody = JsonParser.instance().toJson(map);
        return wrap(
                service().sendCommandBatch(RequestBodies.jsonBody(jsonBody))
        ).z(new ResponseMapper<>());
    }

    /**
     * commands must be non-null. An empty list returns code -99 without sending anything. An
     * interrupt while waiting also leaves -99. Success gives code 0 with data "true"; otherwise
     * the result carries the server's code and message.
     */
    public static ApiResult<String> sendCommandBatchBlocking(List<SODataCommandItem> commands) {
        ApiResult<String> result = new ApiResult<>();
        if (commands.size() <= 0) return result;
        try {
            BaseResponse<Boolean> response = sendAndWait(sendCommandBatch(commands));
            if (response.isSuccess()) {
                result.setData("true");
            } else {
                result.setError(response.code, response.msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends payload as hex, with the expected reply length in responseCount.
     */
    public static f_2<String> sendRequestCommand(String mac, byte[] payload, int expectedLength) {
        JsonObject body = new JsonObject();
        body.addProperty("macAddress", mac);
        body.addProperty("hexData", HexUtils.toHex(payload));
        body.addProperty("responseCount", expectedLength);
        return wrap(service().sendRequestCommand(RequestBodies.jsonBody(body.toString())))
                .z(new ResponseMapper<>());
    }

    /**
     * Unlike sendRequestCommand, the reply is matched locally by MAC and length in
     * sendMqttCommand.
     */
    public static f_2<String> sendCommandForReply(String deviceId, byte[] payload, int expectedLength) {
        return f_2.i(emitter -> sendMqttCommand(deviceId, payload, expectedLength, emitter));
    }

    public static f_2<Boolean> shareDevice(SoShareDeviceDetail detail) {
        String json = JsonParser.instance().toJson(detail);
        return wrap(service().shareDevice(RequestBodies.jsonBody(json)).z(new ResponseMapper<>()));
    }

    public static f_2<Boolean> unlinkAlexa() {
        return wrap(service().unlinkToAlexa()).z(new ResponseMapper<>());
    }

    /**
     * Body shape: {"devices": [info]}, a one-element list.
     */
    public static f_2<Boolean> updateDeviceName(SODeviceNameInfo info) {
        List<SODeviceNameInfo> list = new ArrayList<>();
        list.add(info);
        Map<String, List<SODeviceNameInfo>> map = new HashMap<>();
        map.put("devices", list);
        String body = JsonParser.instance().toJson(map);
        return wrap(service().postUpdateDeviceName(RequestBodies.jsonBody(body))).z(new ResponseMapper<>());
    }

    public static f_2<SOGroupInfo> updateGroupAndDevices(SOGroupAddDelete payload) {
        String body = JsonParser.instance().toJson(payload);
        return wrap(service().updateGroupAndDevices(RequestBodies.jsonBody(body))).z(new ResponseMapper<>());
    }

    /**
     * Called from the error callback in sendAndWait to release the waiting caller.
     */
    static void signalWaiter() {
        notifyWaiters();
    }

    /**
     * Fire-and-forget: the result goes to onUpgradeConfirmed, and failures only reach
     * printStackTrace.
     */
    public static void confirmUpgrade(String uniId) {
        wrap(
                service().upgradeSuccess(uniId)
        ).z(new ResponseMapper<>()).P(CloudApi::onUpgradeConfirmed, Throwable::printStackTrace);
    }

    public static f_2<SOGroupInfo> addUserGroup(SOAddGroup payload) {
        String body = JsonParser.instance().toJson(payload);
        return wrap(service().addUserGroup(RequestBodies.jsonBody(body))).z(new ResponseMapper<>());
    }

    public static f_2<SynchronizeGroupScene> batchGroupScene(SynchronizeGroupScene payload) {
        String body = JsonParser.instance().toJson(payload);
        return wrap(service().batchGroupScene(RequestBodies.jsonBody(body))).z(new ResponseMapper<>());
    }

    /**
     * A non-empty securityID is added to the body and selects bindToMeWithModelAES. A null or
     * empty one leaves securityID unset and uses bindToMeWithModel.
     */
    public static f_2<Boolean> bindModule(SOModuleItem module, String securityID, String opType) {
        SOBindModuleItem wrapper = new SOBindModuleItem();
        wrapper.moduleFriendlyName = module.deviceName;
        wrapper.module = module;
        wrapper.opType = opType;

        boolean encrypted = false;
        if (!TextUtils.isEmpty(securityID)) {
            wrapper.securityID = securityID;
            encrypted = true;
        }
        k_2 body = RequestBodies.jsonBody(JsonParser.instance().toJson(wrapper));
        return encrypted
                ? wrap(service().bindToMeWithModelAES(body)).z(new ResponseMapper<>())
                : wrap(service().bindToMeWithModel(body)).z(new ResponseMapper<>());
    }

    public static f_2<AlexaUrlResponse> bindToAlexa(AlexaRequest request) {
        String json = JsonParser.instance().toJson(request);
        return wrap(
                service().bindToAlexa(RequestBodies.jsonBody(json))
                        .z(new ResponseMapper<>()));
    }

    public static f_2<Boolean> cancelAccount(String authCode) {
        JsonObject body = new JsonObject();
        body.addProperty("authCode", authCode);
        return wrap(service().cancelUser(RequestBodies.jsonBody(body.toString())))
                .z(new ResponseMapper<>());
    }

    public static f_2<Boolean> changeServer(String serverCode) {
        JsonObject body = new JsonObject();
        body.addProperty("serverCode", serverCode);
        return wrap(service().changeServer(RequestBodies.jsonBody(body.toString())))
                .z(new ResponseMapper<>());
    }

    public static f_2<SOUpdateInfo> checkNewVersion(ModuleDetailInfo info) {
        String json = JsonParser.instance().toJson(info);
        return wrap(service().checkNewVer(RequestBodies.jsonBody(json)))
                .z(new ResponseMapper<>());
    }

    public static f_2<Boolean> closeRemoteController(String tag) {
        return wrap(service().closeRemoteController(tag)).z(new ResponseMapper<>());
    }

    public static f_2<String> deleteScene(String sceneId) {
        return wrap(service().deleteScene(sceneId)).z(new ResponseMapper<>());
    }

    public static f_2<Boolean> deleteUserGroup(String deviceUniID) {
        return wrap(service().deleteUserGroup(deviceUniID)).z(new ResponseMapper<>());
    }

    public static f_2<Boolean> forgetPassword(String account) {
        JsonObject body = new JsonObject();
        body.addProperty("userID", account);
        return wrap(service().forgetPassword(RequestBodies.jsonBody(body.toString())))
                .z(new ResponseMapper<>());
    }

    /**
     * Adds appSys "Android" and appVer as the SDK level in text, so 33 becomes "33". Returns null
     * instead of an observable when the serialized info is not valid JSON, so callers must check
     * for null.
     */
    public static f_2<SOOTACheckCode> genCheckCode(ModuleDetailInfo deviceInfo) {
        String rawBody = JsonParser.instance().toJson(deviceInfo);
        JSONObject json;
        try {
            json = new JSONObject(rawBody);
            json.put("appSys", "Android");
            json.put("appVer", Build.VERSION.SDK_INT + "");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return wrap(service().genCheckCode(RequestBodies.jsonBody(json.toString())))
                .z(new ResponseMapper<>());
    }

    public static f_2<String> bindToGoogle() {
        return wrap(service().bindToGoogle())
                .z(new ResponseMapper<>());
    }

    public static f_2<List<SOUserAccount>> fetchBindedUsers(String deviceId) {
        return wrap(service().getBindedUserListByMacAddress(deviceId)
                .z(new ResponseMapper<>()));
    }

    public static f_2<List<SOModuleItem>> fetchMyDevices() {
        return wrap(service().getMyBindDevicesAndState()
                .z(new ResponseMapper<>()));
    }

    public static f_2<List<Nation>> fetchNations() {
        return wrap(service().loadNation())
                .z(new ResponseMapper<>());
    }

    /**
     * Creates a service proxy on each call from ApiRetrofitClient's single instance.
     */
    private static CloudService service() {
        return ApiRetrofitClient.getInstance().create(CloudService.class);
    }

    public static f_2<SOModuleItem> getOneDevice(String account, String deviceId) {
        return wrap(service().getOneDeviceAndState(account, deviceId))
                .z(new ResponseMapper<>());
    }

    public static f_2<List<SOGroupInfo>> fetchUserGroups() {
        return wrap(service().getUserGroupList()).z(new ResponseMapper<>());
    }

    public static f_2<Boolean> verifyUserCode(String code) {
        JsonObject body = new JsonObject();
        body.addProperty("userId", code);
        return wrap(service().verifyCode(RequestBodies.jsonBody(body.toString())))
                .z(new ResponseMapper<>());
    }

    public interface CloudService {

        @o_2("bindToAlexa/ZG001")
        f_2<BaseResponse<AlexaUrlResponse>> bindToAlexa(@ai.a_2 k_2 body);

        @ai.f_2("getOneDeviceAndState/ZG001")
        f_2<BaseResponse<SOModuleItem>> getOneDeviceAndState(@t_2("fromApp") String fromApp, @t_2("macAddress") String mac);

        @o_2("saveScene/ZG001")
        f_2<BaseResponse<SOSceneItem>> saveScene(@ai.a_2 k_2 scene);

        @ai.f_2("deleteScene/ZG001")
        f_2<BaseResponse<String>> deleteScene(@t_2("sceneUniId") String sceneId);

        @o_2("saveSceneItems/ZG001")
        f_2<BaseResponse<SOSceneItem>> saveSceneItems(@ai.a_2 k_2 body);

        @o_2("linkToAlexa/ZG001")
        f_2<BaseResponse<Boolean>> linkToAlexa(@ai.a_2 k_2 body);

        @ai.f_2("loadSceneIcon/ZG001")
        f_2<BaseResponse<List<InsideIcon>>> loadSceneIcon();

        @o_2("bindToGoogle/ZG001")
        @ai.k_2("https:true")
        f_2<BaseResponse<String>> bindToGoogle();

        @o_2("genCheckCode/ZG001")
        f_2<BaseResponse<SOOTACheckCode>> genCheckCode(@ai.a_2 k_2 body);

        @ai.f_2("upgradeSuccess/ZG001")
        f_2<BaseResponse<Boolean>> upgradeSuccess(@t_2("uniID") String deviceID);

        @o_2("updateGroupAndDevices/ZG001")
        f_2<BaseResponse<SOGroupInfo>> updateGroupAndDevices(@ai.a_2 k_2 body);

        @ai.f_2("getBindedUserListByMacAddress/ZG001")
        f_2<BaseResponse<List<SOUserAccount>>> getBindedUserListByMacAddress(@t_2("macAddress") String deviceId);

        @o_2("manipulationScene/ZG001")
        f_2<BaseResponse<WidgetResponse>> manipulationScene(@ai.a_2 k_2 body);

        @o_2("registerUser/ZG001")
        @ai.k_2("https:true")
        f_2<BaseResponse<RegisterResponse>> registerUser(@ai.a_2 k_2 body);

        /**
         * bindModule picks this endpoint when securityID is non-empty.
         */
        @o_2("bindToMeWithModelAES/ZG001")
        f_2<BaseResponse<Boolean>> bindToMeWithModelAES(@ai.a_2 k_2 body);

        @ai.f_2("loadNation/ZG001")
        f_2<BaseResponse<List<Nation>>> loadNation();

        @o_2("checkNewVer/ZG001")
        f_2<BaseResponse<SOUpdateInfo>> checkNewVer(@ai.a_2 k_2 body);

        @o_2("sendRequestCommand/ZG001")
        f_2<BaseResponse<String>> sendRequestCommand(@ai.a_2 k_2 body);

        @ai.f_2("closeRemoteController/ZG001")
        f_2<BaseResponse<Boolean>> closeRemoteController(@t_2("macAddress") String macAddress);

        @o_2("user/cancel/ZG001")
        @ai.k_2("https:true")
        f_2<BaseResponse<Boolean>> cancelUser(@ai.a_2 k_2 body);

        @ai.f_2("removeDevice/ZG001")
        f_2<BaseResponse<Boolean>> removeDevice(@t_2("macAddress") String deviceId);

        @o_2("batchGroupScene/ZG001")
        f_2<BaseResponse<SynchronizeGroupScene>> batchGroupScene(@ai.a_2 k_2 body);

        @o_2("mqtt/info/ZG001")
        f_2<BaseResponse<MQTTLoginInfo>> mqttInfo();

        @o_2("postUpdateDeviceName/ZG001")
        f_2<BaseResponse<Boolean>> postUpdateDeviceName(@ai.a_2 k_2 body);

        @o_2("updatePassword/ZG001")
        @ai.k_2("https:true")
        f_2<BaseResponse<Boolean>> updatePassword(@ai.a_2 k_2 body);

        @o_2("login/ZG001")
        @ai.k_2("https:true")
        f_2<BaseResponse<LoginResponse>> login(@ai.a_2 k_2 body);

        @o_2("sendCommandBatch/ZG001")
        f_2<BaseResponse<Boolean>> sendCommandBatch(@ai.a_2 k_2 commands);

        @o_2("forgetPassword/ZG001")
        @ai.k_2("https:true")
        f_2<BaseResponse<Boolean>> forgetPassword(@ai.a_2 k_2 body);

        @o_2("change/server")
        f_2<BaseResponse<Boolean>> changeServer(@ai.a_2 k_2 body);

        @o_2("bindToMeWithModel/ZG001")
        @ai.k_2("https:true")
        f_2<BaseResponse<Boolean>> bindToMeWithModel(@ai.a_2 k_2 body);

        @o_2("reportError/ZG001")
        f_2<BaseResponse<Boolean>> reportError(@ai.a_2 k_2 body);

        @o_2("shareDevice/ZG001")
        f_2<BaseResponse<Boolean>> shareDevice(@ai.a_2 k_2 body);

        @o_2("addUserGroup/ZG001")
        f_2<BaseResponse<SOGroupInfo>> addUserGroup(@ai.a_2 k_2 body);

        @ai.f_2("getUserGroupList/ZG001")
        f_2<BaseResponse<List<SOGroupInfo>>> getUserGroupList();

        @o_2("unlinkToAlexa/ZG001")
        f_2<BaseResponse<Boolean>> unlinkToAlexa();

        @o_2("manipulationGroup/ZG001")
        f_2<BaseResponse<WidgetResponse>> manipulationGroup(@ai.a_2 k_2 body);

        @o_2("loadScene/ZG001")
        f_2<BaseResponse<List<SOSceneItem>>> loadScene();

        @o_2("user/verifyCode/ZG001")
        @ai.k_2("https:true")
        f_2<BaseResponse<Boolean>> verifyCode(@ai.a_2 k_2 body);

        @ai.f_2("deleteUserGroup/ZG001")
        f_2<BaseResponse<Boolean>> deleteUserGroup(@t_2("groupUniID") String deviceUniID);

        @ai.f_2("resetedSocketSuccess/ZG001")
        f_2<BaseResponse<Boolean>> resetedSocketSuccess(@t_2("uniID") String deviceId);

        @ai.f_2("getMyBindDevicesAndState/ZG001")
        f_2<BaseResponse<List<SOModuleItem>>> getMyBindDevicesAndState();

        @o_2("versionComparison/ZG001")
        f_2<BaseResponse<SoAppUpdateInfo>> versionComparison(@ai.a_2 k_2 body);

        @ai.f_2("removeBindedUserItem/ZG001")
        f_2<BaseResponse<Boolean>> removeBindedUserItem(@t_2("macAddress") String deviceUniId, @t_2("bindedUniID") String userUniId);
    }
}
