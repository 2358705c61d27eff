package com.welrerio.wifi;

import android.view.View;

import com.welrerio.wifi.storage.DeviceNameStore;

/** Ends the digital light's set-up: the unit goes to the light, the name is kept, then the main screen. */
class FinishClickListener implements View.OnClickListener {
    private final ActivitySetupRouterOKForDigitalLights activity;
    private final String name;

    FinishClickListener(ActivitySetupRouterOKForDigitalLights activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onClick(View view) {
        activity.applyTemperatureUnit();
        String edited = activity.nameEdit.getText().toString().trim();
        DeviceNameStore.saveName(activity.deviceInfo, edited.isEmpty() ? name : edited, activity, null);
        activity.goToMain();
    }
}
