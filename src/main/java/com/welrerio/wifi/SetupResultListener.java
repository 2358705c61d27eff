/*
 * Receives the set-up engine's callbacks but acts on only two of them; onWifiReady and
 * onIpReceived are empty. onProgress maps a 0..1 fraction onto the bar's 0..100. onFinished either
 * passes an address to the activity's remote status query or switches the page to its failure
 * state with a reason.
 */
package com.welrerio.wifi;

import android.view.View;

import com.welrerio.wifi.COMM.SetupConnectToWiFiManager;

/** Shows the set-up engine's progress on the router check and acts on its result. */
class SetupResultListener implements SetupConnectToWiFiManager.SetupProgressListener {
    private final ActivitySetupRouterCheck activity;

    SetupResultListener(ActivitySetupRouterCheck activity) {
        this.activity = activity;
    }

    @Override
    public void onWifiReady() {
    }

    @Override
    public void onIpReceived(SetupConnectToWiFiManager manager, String ip) {
    }

    @Override
    public void onProgress(SetupConnectToWiFiManager manager, float progress) {
        // Example: 0.456 becomes 45. The cast truncates, so the bar reaches 100 only at exactly
        // 1.0.
        activity.progressBar.setProgress((int) (progress * 100));
    }

    /** A success (also local or remote only) goes on with the device; a failure shows what to do. */
    @Override
    public void onFinished(SetupConnectToWiFiManager manager, SetupConnectToWiFiManager.FinishedType finishedType) {
        switch (finishedType) {
            case FinishedType_Success:
            case FinishedType_Success_LocalOnly:
            case FinishedType_Success_RemoteOnly:
                String ip = manager.getResultIp();
                // An empty result address falls back to the address the device already had.
                activity.queryRemoteStatus(ip.isEmpty() ? activity.deviceInfo.getAddress() : ip);
                // Returns so that the failure state below is never shown after a success.
                return;
            case FinishedType_NetworkNotChange:
                activity.contentText2.setText(R.string.setup_fail_network_not_change);
                break;
            case FinishedType_NetworkToRouterFailed:
                activity.contentText2.setText(activity.getString(R.string.setup_fail_router, activity.toSsid));
                break;
            default:
                activity.contentText2.setText(activity.getString(R.string.setup_fail_discover, activity.toSsid));
                break;
        }
        // Every failure case ends here: the bar is hidden, and the retry button, the Wi-Fi
        // settings button and the help texts are shown.
        activity.progressBar.setVisibility(View.GONE);
        for (View view : new View[]{activity.tryAgainButton, activity.wifiSettingButton, activity.contentText3,
                activity.contentText4, activity.hideText, activity.helperText}) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
