/*
 * On a tap, sets contentText4 and hideText of ActivitySetupRouterCheck to GONE, so both vanish and
 * give up their layout space.
 */
package com.welrerio.wifi;

import android.view.View;

/** Hides the failure's long hint. */
class HideClickListener implements View.OnClickListener {
    private final ActivitySetupRouterCheck activity;

    HideClickListener(ActivitySetupRouterCheck activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.contentText4.setVisibility(View.GONE);
        activity.hideText.setVisibility(View.GONE);
    }
}
