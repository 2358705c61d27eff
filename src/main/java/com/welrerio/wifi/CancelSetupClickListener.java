package com.welrerio.wifi;

/** Confirmed, it stops the router check and leaves it. */
class CancelSetupClickListener implements ActivityBase.ConfirmCallback {
    private final ActivitySetupRouterCheck activity;

    CancelSetupClickListener(ActivitySetupRouterCheck activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish(boolean confirmed) {
        if (confirmed) {
            activity.stopSetup();
            activity.finish();
        }
    }
}
