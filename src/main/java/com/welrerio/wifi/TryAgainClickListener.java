/*
 * On any click this calls the activity's startSetup. The listener keeps no state of its own
 * besides the activity.
 */
package com.welrerio.wifi;

import android.view.View;

/** Runs the router check again. */
class TryAgainClickListener implements View.OnClickListener {
    private final ActivitySetupRouterCheck activity;

    TryAgainClickListener(ActivitySetupRouterCheck activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startSetup();
    }
}
