package com.welrerio.wifi;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/** Opens the phone's Wi-Fi settings; back on the router, the check starts again (request 13). */
class WifiSettingClickListener implements View.OnClickListener {
    private final ActivitySetupRouterCheck activity;

    WifiSettingClickListener(ActivitySetupRouterCheck activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 13);
    }
}
