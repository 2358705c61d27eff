/*
 * Exposes the app's cloud HTTP endpoints, declared in the nested CloudService Retrofit interface,
 * as static RxJava Observables. Most methods build a JSON RequestBody, either by hand with
 * JsonObject or by serialising a model through JsonParser, then call a new service() proxy, pass
 * the call through wrap, and reduce BaseResponse<T> to T with ResponseMapper. Three methods
 * (reportError, resetSocketSuccess, confirmUpgrade) subscribe themselves and return nothing.
 * sendAndWait makes an Observable blocking by coordinating the caller and the request callbacks
 * through the shared static lock and notifyWaiters. sendCommandForReply skips HTTP and sends a hex
 * command through MqttManager, emitting the matching device reply.
 */
package app.cloud;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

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
import callback.RequestErrorCallback;
import net.ResponseMapper;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.RequestBody;

import z1.HexUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class CloudApi extends ObservableHelper {

    /**
     * Single monitor shared by every sendAndWait caller and by both of its callbacks. Because it
     * is static, notifyAll also wakes threads waiting on unrelated requests, so each waiter must
     * recheck its own done flag.
     */
    private static final Object lock = new Object();

    private static void onErrorReported(Boolean success) {
        // 空实现
    }

    /**
     * Marks response as a success: data is stored, code becomes 0 and msg becomes empty, then
     * waiters are woken. sendAndWait calls this while already holding lock; entering the monitor
     * again in notifyWaiters is allowed because Java monitors are reentrant.
     */
    private static void completeResponse(BaseResponse response, Object data) {
        response.data = data;
        response.code = 0; // status OK
        response.msg = "";
        notifyWaiters();
    }

    /**
     * Sends payload as a single MqttCommand to deviceMac and reports through emitter: a matching
     * reply arrives as hex on onNext, and a timeout arrives as a TimeoutException on onError. A
     * reply matches only if its MAC equals deviceMac ignoring case and its decoded body is exactly
     * expectedResponseLength bytes. For example, with expectedResponseLength 4, a 4-byte reply
     * from "ab:cd" matches a command sent to "AB:CD", while a 5-byte reply from the same device is
     * ignored.
     */
    private static void sendMqttCommand(String deviceMac, byte[] payload, int expectedResponseLength,
                                        final ObservableEmitter<String> emitter) {
        MqttCommand mqttCommand = new MqttCommand(deviceMac, HexUtils.toHex(payload));
        ServiceLocator.getInstance()
                .get(MqttManager.class)
                .send(Collections.singletonList(mqttCommand), new MqttManager.MqttResponseFilter() {
                    // Holds the latest matching body. Each accepted reply overwrites it, so if
                    // several replies match, onReceiveFinish emits only the last one.
                    byte[] responseBody = null;

                    @Override
                    public boolean filter(MqttDeviceResponse mqttDeviceResponse) {
                        byte[] rawBody = HexUtils.fromHex(mqttDeviceResponse.getHex());
                        boolean isMacEqualsAndLengthEqualsExpected =
                                Objects.equals(mqttDeviceResponse.getDeviceMac().toUpperCase(), deviceMac.toUpperCase())
                                        && rawBody.length == expectedResponseLength;
                        if (isMacEqualsAndLengthEqualsExpected) {
                            responseBody = rawBody;
                        }
                        return isMacEqualsAndLengthEqualsExpected;
                    }

                    @Override
                    public void onReceiveFinish() {
                        // Emits nothing when no reply matched, or when emitter.isDisposed() is true.
                        if (responseBody != null && !emitter.isDisposed()) {
                            emitter.onNext(HexUtils.toHex(responseBody));
                        }
                    }

                    @Override
                    public void onTimeOut() {
                        // The error is raised with an empty message, and it is raised even if a
                        // matching body was already captured.
                        emitter.onError(new TimeoutException(""));
                    }
                });
    }

    /**
     * Success handler for confirmUpgrade: the server's Boolean is dropped, and only failures reach
     * the separate printStackTrace handler.
     */
    private static void onUpgradeConfirmed(Boolean ignored) {
        // no-op
    }

    /**
     * device is sent under the key os and token under the key code, for example
     * {"os":"x","code":"y"}; ResponseMapper then yields the Boolean payload.
     */
    public static Observable<Boolean> linkAlexa(String device, String token) {
        JsonObject body = new JsonObject();
        body.addProperty("os", device);
        body.addProperty("code", token);
        return wrap(
                service().linkToAlexa(RequestBodies.jsonBody(body.toString()))
        ).map(new ResponseMapper<>());
    }

    /**
     * Fetches MQTTLoginInfo with a POST to mqtt/info that carries no body.
     */
    public static Observable<MQTTLoginInfo> fetchMqttLoginInfo() {
        return wrap(service().mqttInfo()).map(new ResponseMapper<>());
    }

    public static Observable<List<SOSceneItem>> fetchSceneList() {
        return wrap(service().loadScene()).map(new ResponseMapper<>());
    }

    public static Observable<List<InsideIcon>> fetchSceneIcons() {
        return wrap(service().loadSceneIcon()
                .map(new ResponseMapper<>()));
    }

    /**
     * The whole SoAppUpdateDetail is serialised by JsonParser into the request body, with nothing
     * added by this method.
     */
    public static Observable<SoAppUpdateInfo> checkAppVersion(SoAppUpdateDetail versionInfo) {
        return wrap(service().versionComparison(RequestBodies.jsonBody(JsonParser.instance().toJson(versionInfo)))
                .map(new ResponseMapper<>()));
    }

    /**
     * Wakes every thread blocked on lock.
     */
    private static void notifyWaiters() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Sends the credentials in a JSON body under userID, password and clientID, to an endpoint
     * marked with the https:true header.
     */
    public static Observable<LoginResponse> login(String account, String password, String clientId) {
        JsonObject body = new JsonObject();
        body.addProperty("userID", account);
        body.addProperty("password", password);
        body.addProperty("clientID", clientId);
        return wrap(
                service().login(RequestBodies.jsonBody(body.toString()))
        ).map(new ResponseMapper<>());
    }

    /**
     * turnOn is sent as a JSON boolean, for example {"groupUniID":"g1","manipulation":true} to
     * switch group g1 on.
     */
    public static Observable<WidgetResponse> manipulateGroup(String groupId, boolean turnOn) {
        JsonObject element = new JsonObject();
        element.addProperty("groupUniID", groupId);
        element.addProperty("manipulation", turnOn);
        return wrap(service().manipulationGroup(RequestBodies.jsonBody(element.toString())))
                .map(new ResponseMapper<>());
    }

    public static Observable<WidgetResponse> manipulateScene(String sceneId) {
        JsonObject element = new JsonObject();
        element.addProperty("sceneUniID", sceneId);
        return wrap(service().manipulationScene(RequestBodies.jsonBody(element.toString())))
                .map(new ResponseMapper<>());
    }

    /**
     * countryCode is sent under the key serverCode, the same key that changeServer uses.
     */
    public static Observable<RegisterResponse> registerUser(String account, String password, String countryCode) {
        JsonObject body = new JsonObject();
        body.addProperty("userID", account);
        body.addProperty("password", password);
        body.addProperty("serverCode", countryCode);
        return wrap(service().registerUser(RequestBodies.jsonBody(body.toString()))).map(new ResponseMapper<>());
    }

    /**
     * Both ids go out as GET query parameters: deviceUniId as macAddress and userUniId as
     * bindedUniID.
     */
    public static Observable<Boolean> removeBindedUser(String deviceUniId, String userUniId) {
        return wrap(service().removeBindedUserItem(deviceUniId, userUniId)).map(new ResponseMapper<>());
    }

    /**
     * deviceUniId is sent as the macAddress query parameter.
     */
    public static Observable<Boolean> removeDevice(String deviceUniId) {
        return wrap(service().removeDevice(deviceUniId)).map(new ResponseMapper<>());
    }

    /**
     * Fire-and-forget: subscribes at once, discards the returned Boolean through onErrorReported
     * and prints any failure, so callers learn nothing about the result.
     */
    public static void reportError(String deviceId, String errorMessage) {
        JsonObject body = new JsonObject();
        body.addProperty("uniID", deviceId);
        body.addProperty("errorMessage", errorMessage);
        wrap(service().reportError(RequestBodies.jsonBody(body.toString())))
                .map(new ResponseMapper<>())
                .subscribe(CloudApi::onErrorReported, Throwable::printStackTrace);
    }

    // Subscribes and blocks the calling thread until the request succeeds or fails.
    private static <T> BaseResponse<T> sendAndWait(Observable<T> observable) throws InterruptedException {
        // The response starts as a failure with code 400 and a fixed message. Both callbacks
        // overwrite code and msg; on the error path data stays null.
        BaseResponse<T> response = new BaseResponse<>();

        response.data = null;
        response.code = 400;
        response.msg = "未知错误";

        // Success stores data with code 0; a RequestErrorException copies its own code and
        // message. done is set under lock, so a result that comes before the wait is not missed.
        boolean[] done = {false};
        observable.subscribe(data -> {
            synchronized (lock) {
                done[0] = true;
                completeResponse(response, data);
            }
        }, new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException e) {
                synchronized (lock) {
                    done[0] = true;
                    // Code and message are copied straight from the exception. signalWaiter then
                    // ends in notifyWaiters, the same wake-up the success path uses.
                    response.code = e.getCode();
                    response.msg = e.getMessage();
                    signalWaiter();
                }
            }
        });

        // Every waiter is woken (the lock is shared); each waits on until its own call is done.
        synchronized (lock) {
            while (!done[0]) {
                // wait releases lock while blocked, which lets the callbacks take it on another
                // thread and set done. The loop also absorbs spurious wakeups.
                lock.wait();
            }
        }
        // If the wait is interrupted, InterruptedException propagates to the caller, the
        // subscription stays active, and its eventual result is discarded.
        return response;
    }

    /**
     * Both passwords travel in the JSON body under oldPassword and newPassword, to an endpoint
     * marked https:true.
     */
    public static Observable<Boolean> updatePassword(String oldPassword, String newPassword) {
        JsonObject body = new JsonObject();
        body.addProperty("oldPassword", oldPassword);
        body.addProperty("newPassword", newPassword);
        return wrap(service().updatePassword(RequestBodies.jsonBody(body.toString())))
                .map(new ResponseMapper<>());
    }

    /**
     * Fire-and-forget GET with deviceId as the uniID query. subscribe() is given no handlers, so
     * the reply is never looked at.
     */
    public static void resetSocketSuccess(String deviceId) {
        wrap(service().resetedSocketSuccess(deviceId))
                .map(new ResponseMapper<>())
                .subscribe();
    }

    /**
     * Sends the same request as saveScene, except that the name comes from sceneName rather than
     * scene.getSceneName(); the id, MD5 and format keys are identical.
     */
    public static Observable<SOSceneItem> saveSceneNamed(SceneItem scene, String sceneName) {
        JsonObject body = new JsonObject();
        body.addProperty("sceneUniId", scene.getSceneUniId());
        body.addProperty("sceneName", sceneName);
        body.addProperty("fileMd5", scene.getFileMd5());
        body.addProperty("fileFormat", scene.getFileFormat());
        return wrap(service().saveScene(RequestBodies.jsonBody(body.toString())))
                .map(new ResponseMapper<>());
    }

    /**
     * The caller builds the complete SOSaveSceneDetailItem; it is serialised as it is and posted
     * to saveSceneItems.
     */
    public static Observable<SOSceneItem> saveSceneDetail(SOSaveSceneDetailItem scene) {
        String body = JsonParser.instance().toJson(scene);
        return wrap(service().saveSceneItems(RequestBodies.jsonBody(body)))
                .map(new ResponseMapper<>());
    }

    public static Observable<SOSceneItem> saveScene(SceneItem scene) {
        JsonObject body = new JsonObject();
        body.addProperty("sceneUniId", scene.getSceneUniId());
        body.addProperty("sceneName", scene.getSceneName());
        body.addProperty("fileMd5", scene.getFileMd5());
        body.addProperty("fileFormat", scene.getFileFormat());
        return wrap(service().saveScene(RequestBodies.jsonBody(body.toString())))
                .map(new ResponseMapper<>());
    }

    /**
     * commands are wrapped as {"dataCommandItems":[...]} before serialising, and an empty list is
     * still sent.
     */
    public static Observable<Boolean> sendCommandBatch(List<SODataCommandItem> commands) {
        Map<String, List<SODataCommandItem>> map = new HashMap<>();
        map.put("dataCommandItems", commands);
        String jsonBody = JsonParser.instance().toJson(map);
        return wrap(
                service().sendCommandBatch(RequestBodies.jsonBody(jsonBody))
        ).map(new ResponseMapper<>());
    }

    /**
     * Blocking variant that waits on the current thread through sendAndWait, so it must not run
     * where blocking is forbidden. The outcomes are: an empty list skips the request and returns
     * the new ApiResult with code -99 and "No error message"; when response.isSuccess() holds,
     * data is the text "true" with code 0; otherwise the code and msg are copied; on interruption
     * the stack trace is printed and the -99 result is returned.
     */
    public static ApiResult<String> sendCommandBatchBlocking(List<SODataCommandItem> commands) {
        ApiResult<String> result = new ApiResult<>();
        // A null list throws NullPointerException here; size() is never negative, so the check
        // only catches an empty list.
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
     * HTTP path for a device command, as opposed to the MQTT path in sendCommandForReply. The
     * bytes are sent as hex under hexData and expectedLength as responseCount, and the Observable
     * yields the String the server returns.
     */
    public static Observable<String> sendRequestCommand(String mac, byte[] payload, int expectedLength) {
        JsonObject body = new JsonObject();
        body.addProperty("macAddress", mac);
        body.addProperty("hexData", HexUtils.toHex(payload));
        body.addProperty("responseCount", expectedLength);
        return wrap(service().sendRequestCommand(RequestBodies.jsonBody(body.toString())))
                .map(new ResponseMapper<>());
    }

    /**
     * Observable.create defers the MQTT send until subscription, so each subscriber triggers its
     * own command. Matching and timeout rules are described at sendMqttCommand.
     */
    public static Observable<String> sendCommandForReply(String deviceId, byte[] payload, int expectedLength) {
        return Observable.create(emitter -> sendMqttCommand(deviceId, payload, expectedLength, emitter));
    }

    public static Observable<Boolean> shareDevice(SoShareDeviceDetail detail) {
        String json = JsonParser.instance().toJson(detail);
        return wrap(service().shareDevice(RequestBodies.jsonBody(json)).map(new ResponseMapper<>()));
    }

    public static Observable<Boolean> unlinkAlexa() {
        return wrap(service().unlinkToAlexa()).map(new ResponseMapper<>());
    }

    /**
     * The single rename is wrapped as a one-element list under the key devices, for example
     * {"devices":[info]}.
     */
    public static Observable<Boolean> updateDeviceName(SODeviceNameInfo info) {
        List<SODeviceNameInfo> list = new ArrayList<>();
        list.add(info);
        Map<String, List<SODeviceNameInfo>> map = new HashMap<>();
        map.put("devices", list);
        String body = JsonParser.instance().toJson(map);
        return wrap(service().postUpdateDeviceName(RequestBodies.jsonBody(body))).map(new ResponseMapper<>());
    }

    public static Observable<SOGroupInfo> updateGroupAndDevices(SOGroupAddDelete payload) {
        String body = JsonParser.instance().toJson(payload);
        return wrap(service().updateGroupAndDevices(RequestBodies.jsonBody(body))).map(new ResponseMapper<>());
    }

    /**
     * Package-visible way to wake every thread waiting on lock; the error callback in sendAndWait
     * calls it.
     */
    static void signalWaiter() {
        notifyWaiters();
    }

    /**
     * Fire-and-forget: uniId is sent as the uniID query parameter, the reply is dropped by
     * onUpgradeConfirmed, and failures are only printed.
     */
    public static void confirmUpgrade(String uniId) {
        wrap(
                service().upgradeSuccess(uniId)
        ).map(new ResponseMapper<>()).subscribe(CloudApi::onUpgradeConfirmed, Throwable::printStackTrace);
    }

    public static Observable<SOGroupInfo> addUserGroup(SOAddGroup payload) {
        String body = JsonParser.instance().toJson(payload);
        return wrap(service().addUserGroup(RequestBodies.jsonBody(body))).map(new ResponseMapper<>());
    }

    public static Observable<SynchronizeGroupScene> batchGroupScene(SynchronizeGroupScene payload) {
        String body = JsonParser.instance().toJson(payload);
        return wrap(service().batchGroupScene(RequestBodies.jsonBody(body))).map(new ResponseMapper<>());
    }

    /**
     * Wraps module in an SOBindModuleItem and uses its deviceName as moduleFriendlyName. A
     * non-empty securityID is stored on the wrapper and sends the call to bindToMeWithModelAES. A
     * null or "" securityID leaves the field unset and uses bindToMeWithModel, the variant marked
     * https:true.
     */
    public static Observable<Boolean> bindModule(SOModuleItem module, String securityID, String opType) {
        SOBindModuleItem wrapper = new SOBindModuleItem();
        wrapper.moduleFriendlyName = module.deviceName;
        wrapper.module = module;
        wrapper.opType = opType;

        boolean encrypted = false;
        if (!TextUtils.isEmpty(securityID)) {
            wrapper.securityID = securityID;
            encrypted = true;
        }
        RequestBody body = RequestBodies.jsonBody(JsonParser.instance().toJson(wrapper));
        return encrypted
                ? wrap(service().bindToMeWithModelAES(body)).map(new ResponseMapper<>())
                : wrap(service().bindToMeWithModel(body)).map(new ResponseMapper<>());
    }

    public static Observable<AlexaUrlResponse> bindToAlexa(AlexaRequest request) {
        String json = JsonParser.instance().toJson(request);
        return wrap(
                service().bindToAlexa(RequestBodies.jsonBody(json))
                        .map(new ResponseMapper<>()));
    }

    /**
     * authCode is posted under the key authCode to user/cancel, an endpoint marked https:true.
     */
    public static Observable<Boolean> cancelAccount(String authCode) {
        JsonObject body = new JsonObject();
        body.addProperty("authCode", authCode);
        return wrap(service().cancelUser(RequestBodies.jsonBody(body.toString())))
                .map(new ResponseMapper<>());
    }

    /**
     * serverCode is the only key in the body.
     */
    public static Observable<Boolean> changeServer(String serverCode) {
        JsonObject body = new JsonObject();
        body.addProperty("serverCode", serverCode);
        return wrap(service().changeServer(RequestBodies.jsonBody(body.toString())))
                .map(new ResponseMapper<>());
    }

    /**
     * The serialised ModuleDetailInfo is posted unchanged, whereas genCheckCode adds fields to the
     * same model's JSON.
     */
    public static Observable<SOUpdateInfo> checkNewVersion(ModuleDetailInfo info) {
        String json = JsonParser.instance().toJson(info);
        return wrap(service().checkNewVer(RequestBodies.jsonBody(json)))
                .map(new ResponseMapper<>());
    }

    public static Observable<Boolean> closeRemoteController(String tag) {
        return wrap(service().closeRemoteController(tag)).map(new ResponseMapper<>());
    }

    /**
     * Yields whatever String the server puts in the response data.
     */
    public static Observable<String> deleteScene(String sceneId) {
        return wrap(service().deleteScene(sceneId)).map(new ResponseMapper<>());
    }

    public static Observable<Boolean> deleteUserGroup(String groupUniId) {
        return wrap(service().deleteUserGroup(groupUniId)).map(new ResponseMapper<>());
    }

    public static Observable<Boolean> forgetPassword(String account) {
        JsonObject body = new JsonObject();
        body.addProperty("userID", account);
        return wrap(service().forgetPassword(RequestBodies.jsonBody(body.toString())))
                .map(new ResponseMapper<>());
    }

    /**
     * Serialises deviceInfo, parses it again as an org.json JSONObject, and adds appSys "Android"
     * and appVer set to Build.VERSION.SDK_INT as text (API 30 gives "30"). If parsing or a put
     * throws JSONException, the stack trace is printed and null is returned instead of an
     * Observable, so callers must check for null.
     */
    public static Observable<SOOTACheckCode> genCheckCode(ModuleDetailInfo deviceInfo) {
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
                .map(new ResponseMapper<>());
    }

    /**
     * Bodiless POST to an endpoint marked https:true; the String payload is passed through as it
     * is.
     */
    public static Observable<String> bindToGoogle() {
        return wrap(service().bindToGoogle())
                .map(new ResponseMapper<>());
    }

    /**
     * deviceId is sent as the macAddress query parameter.
     */
    public static Observable<List<SOUserAccount>> fetchBindedUsers(String deviceId) {
        return wrap(service().getBindedUserListByMacAddress(deviceId)
                .map(new ResponseMapper<>()));
    }

    public static Observable<List<SOModuleItem>> fetchMyDevices() {
        return wrap(service().getMyBindDevicesAndState()
                .map(new ResponseMapper<>()));
    }

    public static Observable<List<Nation>> fetchNations() {
        return wrap(service().loadNation())
                .map(new ResponseMapper<>());
    }

    /**
     * Each call asks the ApiRetrofitClient singleton for a new CloudService proxy; this class
     * caches none.
     */
    private static CloudService service() {
        return ApiRetrofitClient.getInstance().create(CloudService.class);
    }

    /**
     * account is sent as the fromApp query parameter and deviceId as macAddress.
     */
    public static Observable<SOModuleItem> getOneDevice(String account, String deviceId) {
        return wrap(service().getOneDeviceAndState(account, deviceId))
                .map(new ResponseMapper<>());
    }

    public static Observable<List<SOGroupInfo>> fetchUserGroups() {
        return wrap(service().getUserGroupList()).map(new ResponseMapper<>());
    }

    /**
     * The code is posted under the key userId to an endpoint marked https:true.
     */
    public static Observable<Boolean> verifyUserCode(String code) {
        JsonObject body = new JsonObject();
        body.addProperty("userId", code);
        return wrap(service().verifyCode(RequestBodies.jsonBody(body.toString())))
                .map(new ResponseMapper<>());
    }

    public interface CloudService {

        @POST("bindToAlexa/ZG001")
        Observable<BaseResponse<AlexaUrlResponse>> bindToAlexa(@Body RequestBody body);

        @GET("getOneDeviceAndState/ZG001")
        Observable<BaseResponse<SOModuleItem>> getOneDeviceAndState(@Query("fromApp") String fromApp, @Query("macAddress") String mac);

        @POST("saveScene/ZG001")
        Observable<BaseResponse<SOSceneItem>> saveScene(@Body RequestBody scene);

        @GET("deleteScene/ZG001")
        Observable<BaseResponse<String>> deleteScene(@Query("sceneUniId") String sceneId);

        @POST("saveSceneItems/ZG001")
        Observable<BaseResponse<SOSceneItem>> saveSceneItems(@Body RequestBody body);

        @POST("linkToAlexa/ZG001")
        Observable<BaseResponse<Boolean>> linkToAlexa(@Body RequestBody body);

        @GET("loadSceneIcon/ZG001")
        Observable<BaseResponse<List<InsideIcon>>> loadSceneIcon();

        /**
         * This endpoint carries the header https:true, as do registerUser, cancelUser,
         * updatePassword, login, forgetPassword, bindToMeWithModel and verifyCode.
         */
        @POST("bindToGoogle/ZG001")
        @Headers("https:true")
        Observable<BaseResponse<String>> bindToGoogle();

        @POST("genCheckCode/ZG001")
        Observable<BaseResponse<SOOTACheckCode>> genCheckCode(@Body RequestBody body);

        @GET("upgradeSuccess/ZG001")
        Observable<BaseResponse<Boolean>> upgradeSuccess(@Query("uniID") String deviceID);

        @POST("updateGroupAndDevices/ZG001")
        Observable<BaseResponse<SOGroupInfo>> updateGroupAndDevices(@Body RequestBody body);

        @GET("getBindedUserListByMacAddress/ZG001")
        Observable<BaseResponse<List<SOUserAccount>>> getBindedUserListByMacAddress(@Query("macAddress") String deviceId);

        @POST("manipulationScene/ZG001")
        Observable<BaseResponse<WidgetResponse>> manipulationScene(@Body RequestBody body);

        @POST("registerUser/ZG001")
        @Headers("https:true")
        Observable<BaseResponse<RegisterResponse>> registerUser(@Body RequestBody body);

        /**
         * Takes the same SOBindModuleItem body as bindToMeWithModel; bindModule picks this one
         * only when securityID is non-empty.
         */
        @POST("bindToMeWithModelAES/ZG001")
        Observable<BaseResponse<Boolean>> bindToMeWithModelAES(@Body RequestBody body);

        @GET("loadNation/ZG001")
        Observable<BaseResponse<List<Nation>>> loadNation();

        @POST("checkNewVer/ZG001")
        Observable<BaseResponse<SOUpdateInfo>> checkNewVer(@Body RequestBody body);

        /**
         * The body carries macAddress, hexData and responseCount, as built by sendRequestCommand.
         */
        @POST("sendRequestCommand/ZG001")
        Observable<BaseResponse<String>> sendRequestCommand(@Body RequestBody body);

        @GET("closeRemoteController/ZG001")
        Observable<BaseResponse<Boolean>> closeRemoteController(@Query("macAddress") String macAddress);

        @POST("user/cancel/ZG001")
        @Headers("https:true")
        Observable<BaseResponse<Boolean>> cancelUser(@Body RequestBody body);

        @GET("removeDevice/ZG001")
        Observable<BaseResponse<Boolean>> removeDevice(@Query("macAddress") String deviceId);

        @POST("batchGroupScene/ZG001")
        Observable<BaseResponse<SynchronizeGroupScene>> batchGroupScene(@Body RequestBody body);

        @POST("mqtt/info/ZG001")
        Observable<BaseResponse<MQTTLoginInfo>> mqttInfo();

        @POST("postUpdateDeviceName/ZG001")
        Observable<BaseResponse<Boolean>> postUpdateDeviceName(@Body RequestBody body);

        @POST("updatePassword/ZG001")
        @Headers("https:true")
        Observable<BaseResponse<Boolean>> updatePassword(@Body RequestBody body);

        @POST("login/ZG001")
        @Headers("https:true")
        Observable<BaseResponse<LoginResponse>> login(@Body RequestBody body);

        @POST("sendCommandBatch/ZG001")
        Observable<BaseResponse<Boolean>> sendCommandBatch(@Body RequestBody commands);

        @POST("forgetPassword/ZG001")
        @Headers("https:true")
        Observable<BaseResponse<Boolean>> forgetPassword(@Body RequestBody body);

        /**
         * Unlike the other paths in this interface, this one has no /ZG001 suffix.
         */
        @POST("change/server")
        Observable<BaseResponse<Boolean>> changeServer(@Body RequestBody body);

        @POST("bindToMeWithModel/ZG001")
        @Headers("https:true")
        Observable<BaseResponse<Boolean>> bindToMeWithModel(@Body RequestBody body);

        @POST("reportError/ZG001")
        Observable<BaseResponse<Boolean>> reportError(@Body RequestBody body);

        @POST("shareDevice/ZG001")
        Observable<BaseResponse<Boolean>> shareDevice(@Body RequestBody body);

        @POST("addUserGroup/ZG001")
        Observable<BaseResponse<SOGroupInfo>> addUserGroup(@Body RequestBody body);

        @GET("getUserGroupList/ZG001")
        Observable<BaseResponse<List<SOGroupInfo>>> getUserGroupList();

        @POST("unlinkToAlexa/ZG001")
        Observable<BaseResponse<Boolean>> unlinkToAlexa();

        @POST("manipulationGroup/ZG001")
        Observable<BaseResponse<WidgetResponse>> manipulationGroup(@Body RequestBody body);

        @POST("loadScene/ZG001")
        Observable<BaseResponse<List<SOSceneItem>>> loadScene();

        @POST("user/verifyCode/ZG001")
        @Headers("https:true")
        Observable<BaseResponse<Boolean>> verifyCode(@Body RequestBody body);

        @GET("deleteUserGroup/ZG001")
        Observable<BaseResponse<Boolean>> deleteUserGroup(@Query("groupUniID") String groupUniId);

        @GET("resetedSocketSuccess/ZG001")
        Observable<BaseResponse<Boolean>> resetedSocketSuccess(@Query("uniID") String deviceId);

        @GET("getMyBindDevicesAndState/ZG001")
        Observable<BaseResponse<List<SOModuleItem>>> getMyBindDevicesAndState();

        @POST("versionComparison/ZG001")
        Observable<BaseResponse<SoAppUpdateInfo>> versionComparison(@Body RequestBody body);

        @GET("removeBindedUserItem/ZG001")
        Observable<BaseResponse<Boolean>> removeBindedUserItem(@Query("macAddress") String deviceUniId, @Query("bindedUniID") String userUniId);
    }
}
