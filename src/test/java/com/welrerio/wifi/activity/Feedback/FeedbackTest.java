/*
 * Robolectric tests for the feedback web page and the rating dialog that can lead to it. The first
 * test logs in through AppSettings, joins Wi-Fi and waits for discovery to find the
 * LedDeviceStandIn. It then builds FeedbackActivity and fires onPageFinished by hand, so a page
 * handler receives the JSON the activity sends into the page. The second test drives the
 * WebChromeClient file chooser through a started-for-result intent and a delivered result. The
 * third clicks each EvaluationDialog button and reads the intent it started.
 */
package com.welrerio.wifi.activity.Feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.cloud.CloudTestSupport;
import app.ui.EvaluationDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.LanTestSupport;
import com.welrerio.wifi.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.AppSettings;
import standin.device.LedDeviceStandIn;
import wendu.dsbridge.DWebView;

/** The feedback page and the rating dialog that leads to it. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Takes the oldest activity start recorded by the application shadow and removes it from the
     * record, so the two calls in the rating test see the store intent first and then the feedback
     * activity.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pageGetsTheUserDevicesAndWifiOnceLoaded() throws Exception {
        // AccountUserID and Token come back in the page's JSON as userName and token, and the user
        // ID also ends the query of the loaded URL.
        AppSettings.getInstance().putString("AccountUserID", "ann@example.com");
        AppSettings.getInstance().putString("Token", "token-1");
        LanTestSupport.joinWifi();
        LedDeviceStandIn device = LanTestSupport.startDevice(4);
        try {
            // The wait for OnLineLocal_Wifi comes before the activity is built, so the device list
            // it reports already holds the lamp read at index 0 below.
            ConnectionManager.getCurrent().startDiscovery();
            CloudTestSupport.idleUntil(() -> ConnectionManager.getCurrent().getDevices().stream()
                    .anyMatch(d -> d.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi));

            FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            DWebView page = activity.findViewById(R.id.webview);
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("feedback.html?userID=ann@example.com"));
            AtomicReference<Object> info = new AtomicReference<>();
            // The handler is registered before the load is marked finished, so it is in place when
            // the activity calls nativeToJs. It keeps the first argument, the JSON string, and
            // answers ok.
            page.registerPageHandler("nativeToJs", args -> {
                info.set(args[0]);
                return "ok";
            });
            // the WebView reports the page loaded
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            // The call into the page can arrive after onPageFinished returns, so the test idles
            // until the handler has stored it.
            CloudTestSupport.idleUntil(() -> info.get() != null);

            JsonObject sent = JsonParser.parseString((String) info.get()).getAsJsonObject();
            assertEquals("ann@example.com", sent.get("userName").getAsString());
            assertEquals("token-1", sent.get("token").getAsString());
            assertEquals("1.0 (Build 1)", sent.get("appVer").getAsString());
            assertEquals("HomeWifi", sent.get("ssid").getAsString());
            JsonObject lamp = sent.getAsJsonArray("feedbackList").get(0).getAsJsonObject();
            assertEquals(LanTestSupport.MAC, lamp.get("macAddress").getAsString());
            assertEquals(0x33, lamp.get("deviceType").getAsInt());
            // The local and remote flags match the OnLineLocal_Wifi status awaited above.
            assertTrue(lamp.get("local").getAsBoolean());
            assertFalse(lamp.get("remote").getAsBoolean());
        } finally {
            // Runs even when an assertion fails, so later tests start without this test's
            // connections or device.
            ConnectionManager.getCurrent().closeConnections();
            device.close();
        }
    }

    @Test
    public void pagePicksImagesThroughTheChooser() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        DWebView page = activity.findViewById(R.id.webview);
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        // Returning true claims the chooser request; picked::set is the callback that will receive
        // the chosen URIs.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, picked::set, null));

        // The GET_CONTENT request is wrapped in a chooser, so the real intent is read from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri image = Uri.parse("content://media/external/images/7");
        // A RESULT_OK with one image as data must reach the saved callback as a one-element URI
        // array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked.get());
    }

    @Test
    public void ratingDialogRatesInTheStoreOrOpensFeedback() {
        // Any Activity can host the dialog; nextStarted reads the record kept for the whole
        // application.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EvaluationDialog dialog = new EvaluationDialog(host);
        dialog.show();
        // The rate button closes the dialog and opens the store's details page for the app's
        // package.
        dialog.findViewById(R.id.btn_evaluation).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.welrerio.wifi", nextStarted().getDataString());

        // A new dialog is needed because the first one was dismissed by the click.
        dialog = new EvaluationDialog(host);
        dialog.show();
        // Reject also closes the dialog, but it opens FeedbackActivity instead of the store.
        dialog.findViewById(R.id.btn_reject).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
