package com.welrerio.wifi.iap;

import android.app.Activity;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import standin.billing.StoreBilling;

/**
 * In-app purchases through the app store's billing. A purchase's outcome is posted on the event
 * bus as a PayResultEvent: paid closes the buying screen, anything else leaves it open.
 */
public class IapManager {
    private static final IapManager INSTANCE = new IapManager();

    public static IapManager getInstance() {
        return INSTANCE;
    }

    /** Whether the phone's store can sell. */
    public static boolean isSupported(Context context) {
        return StoreBilling.isAvailable(context);
    }

    /** Emits true when the store sells the product, else fails. */
    public Observable<Boolean> checkProduct(String productId) {
        return Observable.fromCallable(() -> {
            if (!StoreBilling.hasProduct(productId)) {
                throw new IllegalStateException("the store does not sell " + productId);
            }
            return true;
        });
    }

    public void purchase(Activity activity, String productId) {
        StoreBilling.launchPurchase(activity, productId, (paid, message) -> EventBus.getDefault()
                .post(paid ? new PayResultEvent(true, true, null) : new PayResultEvent(false, false, new Exception(message))));
    }
}
