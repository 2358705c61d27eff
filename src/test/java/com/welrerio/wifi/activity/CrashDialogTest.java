package com.welrerio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.cloud.CloudTestSupport;
import com.welrerio.wifi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudStandIn;

/** A crash opens the crash dialog, which uploads the report to the cloud or copies it. */
@RunWith(RobolectricTestRunner.class)
public class CrashDialogTest {
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudTestSupport.startCloud();
    }

    @After
    public void stopCloud() {
        cloud.close();
    }

    /** Crashes a thread as the app would; the dialog the App's handler opens. */
    private CrashDialogActivity crash() {
        Thread thread = new Thread(() -> { }, "worker");
        // The thread is never started; the exception goes straight to the default handler, so
        // these tests rely on the app having installed one.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, new IllegalStateException("boom in worker"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashDialogActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CrashDialogActivity.class, started).setup().get();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void uploadSendsTheStackTraceAndVersionToTheCloud() {
        CrashDialogActivity activity = crash();
        press(DialogInterface.BUTTON_NEUTRAL);
        // Upload runs asynchronously, and the activity finishes only once it is done, so the
        // report and toast are read after that.
        CloudTestSupport.idleUntil(activity::isFinishing);

        String report = cloud.crashReports().get(0);
        assertTrue(report, report.startsWith("java.lang.IllegalStateException: boom in worker"));
        assertTrue(report, report.contains("App version:1.0 (build 1)."));
        assertEquals(activity.getString(R.string.upload_success_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyPutsTheReportOnTheClipboard() {
        CrashDialogActivity activity = crash();
        press(DialogInterface.BUTTON_NEGATIVE);
        CloudTestSupport.idleUntil(activity::isFinishing);

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("boom in worker"));
    }

    @Test
    public void uploadWithTheCloudDownKeepsTheScreen() {
        // With the cloud closed before the crash, the upload fails, the failure toast shows and
        // the dialog screen stays open.
        cloud.close();
        CrashDialogActivity activity = crash();
        press(DialogInterface.BUTTON_NEUTRAL);
        String failed = activity.getString(R.string.upload_failed_tips);
        CloudTestSupport.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
