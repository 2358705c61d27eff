/*
 * Connects the Flutter-side BriteTecAppApi to native Android. It reports stored user credentials,
 * opens native pages or system settings, and forwards results to a host listener. Engine attach
 * builds a FlutterState that registers this object as the API handler on the messenger, and engine
 * detach unregisters it. Activity attach and detach set and clear activityBinding, which
 * jumpPlatformPage needs before it can start anything. Most actions reply to Flutter at once,
 * while the permission action and the symphony action with a request code reply later, from an
 * activity result listener that matches the request code.
 */
package com.welrerio.wifi.flutter.plugin.control_pages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.welrerio.wifi.activity.NewSymphony.NewSymphonyActivity;
import com.welrerio.wifi.flutter.plugin.ble_app.utils.NativeNavigationUtil;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.Messages;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.plugin.common.PluginRegistry;

import settings.AppSettings;

import net.JsonParser;

/**
 * Pigeon host side of BriteTecAppApi. Handlers are registered when the engine attaches and cleared
 * when it detaches; the activity binding is only held while an activity is attached.
 */
public class BriteTecPlugin implements FlutterPlugin, Messages.BriteTecAppApi, ActivityAware {

    /**
     * Set only between onAttachedToEngine and onDetachedFromEngine, and null outside that span.
     */
    private FlutterState flutterState;

    /**
     * Null whenever no activity is attached, including during a configuration change, so
     * jumpPlatformPage checks it before starting anything.
     */
    private ActivityPluginBinding activityBinding;

    /**
     * Package-visible and assigned through setListener; every use checks for null, so calls made
     * without a listener do nothing.
     */
    OnBriteTecPluginListener listener;

    /**
     * The code is widened to long and the content is left unset; jumpPlatformPage passes -1 here
     * for a failed symphony result.
     */
    private Messages.AsyncResult createErrorResult(int code,String message){
        Messages.AsyncResult result = new Messages.AsyncResult();
        result.setCode((long) code);
        result.setMessage(message);
        return  result;
    }

    /**
     * Code 0 with empty content is the reply for a saved symphony setting.
     */
    private Messages.AsyncResult createSuccessResult() {
        return createSuccessResult("");
    }

    /**
     * Code 0 marks success throughout this class, and -1 marks failure.
     */
    private Messages.AsyncResult createSuccessResult(String content) {

        Messages.AsyncResult result = new Messages.AsyncResult();
        result.setCode(0L);
        result.setContent(content);

        return  result;
    }

    @Override
    public Messages.UserInfo getUserInfo() {

        // Missing user or client ids come back as empty strings rather than null.
        String userId = AppSettings.getInstance().getString("AccountUserID", "");
        String token = AppSettings.getInstance().getToken();
        String clientId = AppSettings.getInstance().getString("CLIENT_ID", "");
        // A missing client id can be built from ANDROID_ID joined with Build.SERIAL and saved
        // under CLIENT_ID, so later calls read it back instead of rebuilding it.
        if(TextUtils.isEmpty(clientId) && "wifi".equals("blev2")){
            String id = Settings.System.getString(activityBinding.getActivity().getContentResolver(),
                    Settings.System.ANDROID_ID);
            String deviceId = Build.SERIAL;
            clientId = id + deviceId;
            AppSettings.getInstance().putString("CLIENT_ID", clientId);
        }

        // The app name and key are fixed strings, so only the ids and the token vary between
        // calls.
        Messages.UserInfo userInfo = new Messages.UserInfo();
        userInfo.setUserId(userId);
        userInfo.setCliendId(clientId);
        userInfo.setToken(token);
        userInfo.setAppName("Magic Home");
        userInfo.setAppKey("YOUR_APP_KEY");

        return userInfo;
    }

    @Override
    public void jumpPlatformPage(Messages.PlatformPageMessage arg, Messages.Result<Messages.AsyncResult> flutterResult) {

        // Starts as success and is sent once at the end by every action that breaks out of the
        // switch; failing branches change the code to -1.
        Messages.AsyncResult result = new Messages.AsyncResult();
        result.setCode(0L);

        // With no attached activity nothing can be started, so Flutter gets -1 immediately.
        if (activityBinding == null) {
            result.setCode(-1L);
            flutterResult.success(result);
            return;
        }

        Intent intent = null;
        Map<String, Object> data = new HashMap<>();

        // The optional JSON payload is merged into data, so the navigation helpers always get a
        // non-null map, even when no payload was sent.
        if (!TextUtils.isEmpty(arg.getData())) {

            Map<String, Object> map  = JsonParser.instance().fromJson(arg.getData(), Map.class);
            data.putAll(map);
        }

        // A switch on a null action string throws NullPointerException in Java.
        switch (arg.getAction()) {
            case "page_24G_wireless_pairing_help": { //2.4G无线配对

                // The help pages open through ACTION_VIEW, and the query string names the platform
                // and the app key.
                String uri = "http://help.example:8089/wifi/24G_wireless_pairing" + "?webType=Android&appFrom="+ "YOUR_APP_KEY";
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                activityBinding.getActivity().startActivity(intent);
                break;
            }
            case "page_only_local_control_help": { //仅支持局域网控制
                String uri = "http://help.example:8089/wifi/faqLocalOffline" + "?webType=Android&appFrom="+ "YOUR_APP_KEY";
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                activityBinding.getActivity().startActivity(intent);
                break;
            }
            case "page_ble_help": { //ble帮助页面
                intent = NativeNavigationUtil.createBleAppHelpPageIntent(activityBinding.getActivity(), data);
                activityBinding.getActivity().startActivity(intent);

                break;
            }
            case "page_ble_auto_connect_tips": { //ble 自动连接提示页
                Intent intentBleAuto = NativeNavigationUtil.createBleAutoConnectTipFlutterActivityIntent(activityBinding.getActivity(),data);

                activityBinding.getActivity().startActivity(intentBleAuto);
                break;
            }
            case "page_device_control": { //灯具控制

                intent = NativeNavigationUtil.createControlPage(activityBinding.getActivity(), data);
                activityBinding.getActivity().startActivity(intent);
                break;
            }

            case "page_set_timer": { //设置定时器

                // In the listener path, Flutter still gets code 0 even when no listener is set.
                if ("wifi".equals("blev2")) {
                    intent = NativeNavigationUtil.createBleTimerPageIntent(activityBinding.getActivity(), data);
                    activityBinding.getActivity().startActivity(intent);
                } else {
                    if(listener != null){
                        listener.onClickedTimer();
                    }
                }

                break;
            }
            case "page_set_permission": { //设置权限

               // Opens this app's system details screen; request code 10096 ties the later
               // activity result to this call.
               String packageName = activityBinding.getActivity().getPackageName();
                Uri packageURI = Uri.parse("package:" + packageName);
                Intent intentPer = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                activityBinding.getActivity().startActivityForResult(intentPer, 10096);

                // The reply to Flutter is deferred: any result carrying 10096 gets code 0,
                // whatever the result code. The listener then removes itself so a later result
                // cannot reply a second time.
                activityBinding.addActivityResultListener(new PluginRegistry.ActivityResultListener() {
                    @Override
                    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

                        if (requestCode == 10096) {
                            Messages.AsyncResult result = new Messages.AsyncResult();
                            result.setCode(0L);
                            flutterResult.success(result);
                            BriteTecPlugin.this.activityBinding.removeActivityResultListener(this);

                            return true;
                        }

                        return false;
                    }
                });
                // Returning skips the shared reply below, so the listener gives Flutter its only
                // answer.
                return;

            }
            case "page_app_about": { //app about

                intent = NativeNavigationUtil.createAppAboutPageIntent(activityBinding.getActivity(), data);

                activityBinding.getActivity().startActivity(intent);
                break;
            }
            case "page_symphony_setting": //音律本页面

                // Without request_code, the page is started with no result tracking and Flutter
                // gets code 0 at once.
                Object requestCodeArg = data.get("request_code");
                intent = NativeNavigationUtil.createSymphonySettingPage(activityBinding.getActivity(), data);

                // A null intent from the helper gives -1 without starting anything.
                if (intent == null) {
                    result.setCode(-1L);
                    break;
                }
                if (requestCodeArg != null) {
                    // The value goes through Double, so both "1001" and "1001.0" become 1001, and
                    // a fraction is cut off, for example 12.9 becomes 12. A non-numeric value
                    // throws NumberFormatException.
                    final double doubleValue = Double.parseDouble(requestCodeArg.toString());
                    int code = (int)doubleValue;

                    // This listener is registered before startActivityForResult, so the result
                    // cannot arrive while no listener is registered.
                    activityBinding.addActivityResultListener(new PluginRegistry.ActivityResultListener() {
                        @Override
                        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

                            Log.i("TAG","page_symphony_setting onActivityResult" + resultCode);
                            // The binding is rechecked because the activity may have detached
                            // while the settings page was open.
                            if (requestCode == code && activityBinding != null) {


                                activityBinding.removeActivityResultListener(this);

                                // Only RESULT_SAVED counts as success. Any other code,
                                // including a cancel, replies -1 with an empty message.
                                if (resultCode == NewSymphonyActivity.RESULT_SAVED) {

                                    flutterResult.success(createSuccessResult());

                                } else {
                                    flutterResult.success(createErrorResult(-1,""));
                                }

                                return true;
                            }
                            return false;
                        }
                    });

                    // Returning defers the only reply to the listener above.
                    activityBinding.getActivity().startActivityForResult(intent, code);
                    return;
                } else {
                    activityBinding.getActivity().startActivity(intent);
                }
                break;
            // Unknown actions start nothing and report -1.
            default:
                result.setCode(-1L);
                break;
        }

        // This is the single immediate reply for every branch that breaks out of the switch.
        flutterResult.success(result);

    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        // From here on, jumpPlatformPage can start activities.
        this.activityBinding = activityPluginBinding;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        flutterState =
                new FlutterState(
                        flutterPluginBinding.getApplicationContext(),
                        flutterPluginBinding.getBinaryMessenger());

        // Registering this plugin as the handler routes Flutter's BriteTecAppApi calls to the
        // overridden methods here.
        flutterState.startListening(this, flutterPluginBinding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromActivity() {
        // Until the next attach, jumpPlatformPage replies -1.
        activityBinding = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled as a full detach;
        // onReattachedToActivityForConfigChanges restores the binding.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding) {

        // Passing a null handler unregisters the API before the state is dropped.
        flutterState.stopListening(flutterPluginBinding.getBinaryMessenger());
        flutterState = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        onAttachedToActivity(activityPluginBinding);
    }


    /**
     * Keeps the context and messenger from the engine binding; the listening methods use the
     * messenger passed in as an argument.
     */
    class FlutterState {
        private Context context;
        private BinaryMessenger binaryMessenger;

        public FlutterState(Context context, BinaryMessenger binaryMessenger) {
            this.context = context;
            this.binaryMessenger = binaryMessenger;
        }

        private void startListening(BriteTecPlugin plugin, BinaryMessenger binaryMessenger) {
            Messages.BriteTecAppApi.setup(binaryMessenger, plugin);
        }

        private void stopListening(BinaryMessenger binaryMessenger) {
            Messages.BriteTecAppApi.setup(binaryMessenger, null);
        }
    }

    @Override
    public void popToNativeWithResult(Messages.ResultMessage arg) {
        if(listener != null){
            listener.onPopToNativeWithResult(arg.getContent());
        }
    }


    /**
     * Host callbacks for content returned from Flutter and for timer clicks that jumpPlatformPage
     * forwards.
     */
    public interface OnBriteTecPluginListener{
        public void onPopToNativeWithResult(String content);
        public void onClickedTimer();
    }

    public void setListener(OnBriteTecPluginListener listener){
        this.listener = listener;
    }
}
