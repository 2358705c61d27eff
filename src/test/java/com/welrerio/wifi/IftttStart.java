/*
 * Opens the IFTTT service screen, the IFTTT activation screen, the feedback page and the crash
 * dialog one after another against the cloud server, with store billing offering the cloud's
 * products. start() builds each screen from its intent and waits out any loading dialog before
 * returning it. The feedback and crash screens are reached the way the app reaches them: a
 * page-finished callback that the test raises itself, and the app's uncaught-exception handler.
 * Screenshots go through Start.show into files under target/.
 */
package com.welrerio.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.cloud.CloudTestSupport;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.activity.CrashDialogActivity;
import com.welrerio.wifi.activity.Feedback.FeedbackActivity;
import com.welrerio.wifi.activity.Pay.ActivateIFTTTServiceActivity;
import com.welrerio.wifi.activity.Pay.IFTTTServiceActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import settings.AppSettings;
import standin.billing.StoreBilling;
import standin.cloud.CloudStandIn;
import wendu.dsbridge.DWebView;

/**
 * The IFTTT, feedback and crash screens command (README): against the cloud and billing
 * stand-ins it starts the IFTTT service screen by its intent (as the Flutter pages would), its
 * activation screen with a purchase the store answers unpaid, the feedback page, and the crash
 * dialog that App's crash handler opens, uploading the report; it prints each screen and saves a
 * PNG of it under target/. Not a test (surefire skips the name); main() runs it through JUnit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IftttStart {
    public static void main(String[] args) {
        // Only screens() runs, under the Robolectric runner; failures print their traces and set
        // exit status 1.
        Result result = new JUnitCore().run(Request.method(IftttStart.class, "screens"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void screens() throws Exception {
        CloudStandIn cloud = CloudTestSupport.startCloud();
        System.out.println("cloud stand-in at " + cloud.baseUrl());
        try {
            LoginResponse login = CloudTestSupport.logIn("demo@example.com");
            // The user id stored here is the login name, while the uni id comes from the cloud's
            // login reply.
            AppSettings.getInstance().putString("AccountUserID", "demo@example.com");
            AppSettings.getInstance().putString("AccountUserUniID", login.userUniID);
            // Two IFTTT products are registered with the cloud, lasting 365 and 30 days.
            cloud.addPayProduct("IFTTT", "ifttt.android.product.vip.year", "USD", "19.99", 365);
            cloud.addPayProduct("IFTTT", "ifttt.android.product.vip.month", "USD", "1.99", 30);
            // The store offers the same two product ids, so the purchase flow finds them on both
            // sides.
            StoreBilling.setProducts("ifttt.android.product.vip.year", "ifttt.android.product.vip.month");

            Start.show(start(new Intent(RuntimeEnvironment.getApplication(), IFTTTServiceActivity.class)), new File("target/ifttt-service.png"));
            Activity activate = start(new Intent(RuntimeEnvironment.getApplication(), ActivateIFTTTServiceActivity.class));
            // The pay button starts the purchase; the wait below lasts until the flow shows its
            // outcome as a toast.
            activate.findViewById(R.id.btn_pay).performClick();
            CloudTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            System.out.println("pay: " + ShadowToast.getTextOfLatestToast());
            Start.show(activate, new File("target/ifttt-activate.png"));

            // the feedback page: the WebView has no page here, so this plays the page's nativeToJs handler
            LanTestSupport.joinWifi();
            Activity feedback = start(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
            DWebView page = feedback.findViewById(R.id.webview);
            // The activity loaded a URL into the WebView, but Robolectric renders no page, so only
            // the URL is printed.
            System.out.println("feedback page: " + shadowOf(page).getLastLoadedUrl());
            page.registerPageHandler("nativeToJs", info -> {
                System.out.println("the page got: " + info[0]);
                return "ok";
            });
            // The page-finished callback is raised by hand, since no page ever finishes loading
            // here; the activity's logic for that moment then reaches the registered handler.
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            CloudTestSupport.idleUntil(() -> true);
            Start.show(feedback, new File("target/feedback.png"));

            // The default handler is invoked directly, so the app's crash path runs without the
            // test thread dying.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("a crash for the demo"));
            // The crash handler starts its screen from the application context, so the intent is
            // read from the application's shadow.
            Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity dialogScreen = start(crash);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog draws in its own window, so its decor view is saved rather than the
            // activity's.
            Start.show(dialogScreen.getClass().getName(), dialog.getWindow().getDecorView(), new File("target/crash-dialog.png"));
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            // Pressing the neutral button sends the report; the activity finishing marks the end
            // of that flow.
            CloudTestSupport.idleUntil(dialogScreen::isFinishing);
            // get(0) throws if the cloud received no report.
            System.out.println("crash report the cloud received:\n" + cloud.crashReports().get(0));
        } finally {
            cloud.close();
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component by name, so any explicit intent works; an
        // intent without a component throws here.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The wait ends once the latest dialog is missing, hidden, or not a LoadingDialog, so a
        // screen that opens with a spinner is captured only after it finishes loading.
        CloudTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                || !(ShadowDialog.getLatestDialog() instanceof app.ui.LoadingDialog));
        return activity;
    }
}
