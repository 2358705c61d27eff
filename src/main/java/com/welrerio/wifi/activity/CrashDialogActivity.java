/*
 * Shows a blocking dialog after a crash that lets the user end the app process, upload a crash
 * report, or copy that report to the clipboard. A caller starts it through launch with a stack
 * trace string, which travels in an intent extra. Before the dialog is built, onCreate assembles
 * reportContent from that trace, the app version and device details, so the copy and upload
 * actions both read the same text. Upload posts JSON through OkHttp asynchronously, then switches
 * back to the UI thread to hide the progress indicator and show a toast.
 */
package com.welrerio.wifi.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.ApiRetrofitClient;
import net.JsonParser;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class CrashDialogActivity extends AppCompatActivity {

    private AlertDialog dialog;
    /**
     * Filled by buildReportContent in onCreate before the dialog is shown, so no button can read
     * it while it is still empty.
     */
    private String reportContent = "";

    /**
     * launch writes the trace under this key and buildReportContent reads it back, so both sides
     * must use the same value.
     */
    private static String extraKey = "EXTRA_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity shows only an empty view; everything the user sees is the dialog built
        // below.
        FrameLayout contentView = new FrameLayout(this);
        setContentView(contentView);

        buildReportContent();

        // setCancelable(false) means back presses and outside touches do not dismiss the dialog,
        // so the user must pick one of the three buttons.
        dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.txt_app_crash))
                .setCancelable(false)
                .setPositiveButton(R.string.str_OK, (dialogInterface, which) -> {
                    // Ends the whole app process, not just this activity; the exit call with
                    // status 10 runs only if the process is still alive after killProcess returns.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(10);
                })
                .setNeutralButton(R.string.txt_app_crash_report, this::onReportClick)
                .setNegativeButton(R.string.crash_copy_clipboard, this::onCopyClick)
                .create();
        dialog.show();
    }

    private void buildReportContent() {
        String appVersion = App.getInstance().getVersionName();
        // The trailing ")" closes the "(build " opened below, so version name 1.2 with code 34
        // gives the line "App version:1.2 (build 34).".
        String buildNumber = App.getInstance().getVersionCode() + ")";
        String deviceInfo = "Product model:" + Build.MODEL + ".\nAndroid version: " + Build.VERSION.RELEASE;
        // If the activity was started without the extra this is null, and string concatenation
        // then writes the text "null" at the top of the report.
        String stacktrace = getIntent().getStringExtra(extraKey);

        reportContent = stacktrace +
                "\n-----------------------\n\n" +
                ("App version:" + appVersion + " (build " + buildNumber) + ".\n" +
                        deviceInfo;
    }

    private void onReportClick(DialogInterface dialog, int which) {
        uploadReport();
    }

    private void onCopyClick(DialogInterface dialog, int which) {
        ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("app_crash_info", reportContent);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(App.getInstance(), R.string.crash_dialog_copy_success_tips, Toast.LENGTH_SHORT).show();
        // Copying closes only this activity and leaves the process running, unlike the OK button.
        finish();
    }


    /**
     * Static entry point that can be called from anywhere. It starts the activity from the
     * application context, which is why FLAG_ACTIVITY_NEW_TASK is set: the platform needs that
     * flag when an activity is started from a non-activity context.
     */
    public static void launch(String stacktrace) {
        Context context = App.getInstance().getApplicationContext();

        Intent intent = new Intent(context, CrashDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(extraKey, stacktrace);
        context.startActivity(intent);
    }

    /**
     * Sends the report as JSON shaped {typeDetail, logContent, fromAppData:{appType}}. The call is
     * enqueued, so both callbacks run on an OkHttp background thread and must post back to the UI
     * thread before touching dialogs or toasts.
     */
    public void uploadReport() {
        ProgressDialog uploadIndicator = new ProgressDialog(this);
        uploadIndicator.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor())
                .build();

        Map params = new HashMap();
        params.put("typeDetail", getString(R.string.app_name) + " Crash");
        params.put("logContent", reportContent);
        Map map = new HashMap();
        map.put("appType", "Android");
        params.put("fromAppData", map);

        String jsonString = JsonParser.instance().toJson(params);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        Request request = new Request.Builder()
                .url(ApiRetrofitClient.onCloud("https://assist.vendor.example:4473/mawoniph/feedback/handle/log"))
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> onUploadFailed(uploadIndicator));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The success flag is read and the response closed on the background thread, so
                // the connection is released whatever the outcome before the UI work is posted.
                boolean accepted = response.isSuccessful();
                response.close();
                runOnUiThread(() -> {
                    if (accepted) onUploadSucceeded(uploadIndicator);
                    else onUploadFailed(uploadIndicator);
                });
            }

            // A successful upload closes this activity.
            private void onUploadSucceeded(ProgressDialog uploadIndicator) {
                uploadIndicator.hide();
                Toast.makeText(CrashDialogActivity.this, R.string.upload_success_tips, Toast.LENGTH_SHORT).show();
                finish();
            }

            // On failure the user only gets a toast; the activity stays open and is not finished.
            private void onUploadFailed(ProgressDialog uploadIndicator) {
                uploadIndicator.hide();
                Toast.makeText(CrashDialogActivity.this, R.string.upload_failed_tips, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
