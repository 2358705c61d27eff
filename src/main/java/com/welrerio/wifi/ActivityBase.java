/*
 * Shared helpers for the native screens. onCreate stores the activity as context, and a single
 * LoadingDialog is created lazily, reused by showLoading and closed by hideLoading, which
 * onDestroy also calls. The dialog overloads build androidx AlertDialogs and report button presses
 * through the three callback interfaces. The message and choice variants funnel into showMessage
 * and showChoiceWithHelp. handleRequestError ties cloud failures in by closing the loading dialog
 * and showing a toast.
 */
package com.welrerio.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import app.ui.LoadingDialog;

/**
 * Base of the app's native screens: loading, message, confirm, choice and input dialogs, notes,
 * the toolbar and opening web pages.
 */
public abstract class ActivityBase extends AppCompatActivity {

    /**
     * Tells which button closed a two- or three-button choice: true only for the positive one.
     */
    public interface ConfirmCallback {
        void onFinish(boolean confirmed);
    }

    /**
     * Receives the field's text on OK. Cancel closes the dialog without calling it.
     */
    public interface InputCallback {
        void onFinish(String text);
    }

    /**
     * One method per button of the three-button showAlertDialog overload.
     */
    public interface DialogCallback {
        void onPositive();

        void onNegative();

        void onNeutral();
    }

    /**
     * Set to this activity in onCreate, so subclasses can use it only after calling
     * super.onCreate.
     */
    protected Context context;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onDestroy() {
        // Closes the loading dialog before the activity is torn down, so it does not outlive its
        // window.
        hideLoading();
        super.onDestroy();
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String message) {
        // A finishing activity should not open new dialogs, so the call is skipped.
        if (isFinishing()) {
            return;
        }
        // Created once and reused. Because Back cannot cancel it, every showLoading needs a
        // matching hideLoading.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing when no dialog exists or it is already closed, so it can be called
        // repeatedly, as onDestroy and handleRequestError do.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * The callback runs only on OK. Cancel, Back or an outside tap closes the dialog with no call,
     * so callers cannot tell a cancel from no answer.
     */
    public void showInput(String title, String hint, String text, InputCallback callback) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setText(text);
        new AlertDialog.Builder(this).setTitle(title).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> callback.onFinish(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A message with an OK button; cancelable lets a tap outside or Back close it too. */
    public void showMessage(String title, String message, boolean cancelable) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Closable by Back or an outside tap.
     */
    public void showTip(String title, String message) {
        showMessage(title, message, true);
    }

    /**
     * Closable only by its OK button.
     */
    public void showAlertDialog(String title, String message) {
        showMessage(title, message, false);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showSnackbar(View anchor, int stringRes) {
        Snackbar.make(anchor, stringRes, Snackbar.LENGTH_LONG).show();
    }

    /**
     * OK reports true and Cancel false, with no help button.
     */
    public void showConfirmDialog(String title, String message, ConfirmCallback callback) {
        showChoice(title, message, getString(android.R.string.ok), getString(android.R.string.cancel), callback);
    }

    public void showChoice(String title, String message, String positive, String negative, ConfirmCallback callback) {
        showChoiceWithHelp(title, message, positive, negative, null, callback);
    }

    /**
     * Positive reports true; negative and the help button (shown when help is given) report false,
     * on which the callers open their help.
     */
    public void showChoiceWithHelp(String title, String message, String positive, String negative, String help,
                                   ConfirmCallback callback) {
        // Not cancelable, so the dialog closes only through a button, and each button reports
        // through the callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, (d, w) -> callback.onFinish(true))
                .setNegativeButton(negative, (d, w) -> callback.onFinish(false));
        // A null help, as passed on by showChoice and showConfirmDialog, leaves just two buttons.
        if (help != null) {
            builder.setNeutralButton(help, (d, w) -> callback.onFinish(false));
        }
        builder.show();
    }

    /**
     * Like showChoiceWithHelp, but each of the three buttons has its own callback method and all
     * three are always added.
     */
    public void showAlertDialog(String title, String message, String positive, String negative, String neutral,
                                DialogCallback callback) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positive, (d, w) -> callback.onPositive())
                .setNegativeButton(negative, (d, w) -> callback.onNegative())
                .setNeutralButton(neutral, (d, w) -> callback.onNeutral())
                .show();
    }

    /** The toolbar as the action bar, with a back arrow that closes the screen. */
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the back arrow is enabled only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The arrow finishes the screen directly.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    public void openUrl(String url) {
        // startActivity throws ActivityNotFoundException when no installed app can view the URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The page in the browser the user picks, the chooser titled with the page's title. */
    public void openWebPage(String title, String url) {
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), title));
    }

    /** A failed cloud call: its message, or a connection note when it has none. */
    public void handleRequestError(RequestErrorException e) {
        // The loading dialog is closed first, since a failed call would otherwise leave it
        // blocking the screen.
        hideLoading();
        String message = e.getMessage();
        // An error with a null or empty message, e.g. one built from an exception without a
        // message, shows request_failed instead.
        showToast(message == null || message.isEmpty() ? getString(R.string.request_failed) : message);
    }
}
