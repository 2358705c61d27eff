/*
 * Writes the location in the background as the string "latitude,longitude" under the key Location_
 * plus the device's MAC, then hides the activity's loading indicator on the main thread.
 */
package com.welrerio.wifi;

import android.os.AsyncTask;

import settings.AppSettings;

/** Keeps the digital light's location (latitude, longitude) by its MAC. */
class SaveLocationTask extends AsyncTask<Void, Void, Void> {
    private final ActivitySetupRouterOKForDigitalLights activity;
    private final double latitude;
    private final double longitude;

    SaveLocationTask(ActivitySetupRouterOKForDigitalLights activity, double latitude, double longitude) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Example: 52.5 and 13.4 are stored as "52.5,13.4".
        AppSettings.getInstance().putString("Location_" + activity.deviceInfo.getMacAddress(), latitude + "," + longitude);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.hideLoading();
    }
}
