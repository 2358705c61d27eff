// Stand-in for the app store's billing service, which is not here: the products the store sells
// for this app and its purchase flow. It answers every purchase as not paid. Only a test's own call
// (payNextPurchaseForTest) makes it answer one purchase as paid; no start, setting or app class
// calls that.
package standin.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The store's billing as the app's IapManager reaches it. */
public final class StoreBilling {
    /** The store's answer to a purchase, on the main thread. */
    public interface PurchaseListener {
        void onPurchaseResult(boolean paid, String message);
    }

    private static final Set<String> products = new HashSet<>();
    private static final List<String> purchases = new ArrayList<>();
    private static boolean payNextPurchase;

    private StoreBilling() {
    }

    /** The store app is on the phone (the stand-in always is). */
    public static boolean isAvailable(Context context) {
        return true;
    }

    /** The products the store sells for this app (the store's console): replaces the list. */
    public static synchronized void setProducts(String... productIds) {
        products.clear();
        products.addAll(Arrays.asList(productIds));
    }

    public static synchronized boolean hasProduct(String productId) {
        return products.contains(productId);
    }

    /** Runs the store's purchase of a product: answered not paid (unless a test said otherwise). */
    public static void launchPurchase(Activity activity, String productId, PurchaseListener listener) {
        boolean paid;
        synchronized (StoreBilling.class) {
            purchases.add(productId);
            paid = payNextPurchase && products.contains(productId);
            payNextPurchase = false;
        }
        String message = paid ? "paid" : "not paid: " + productId;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseResult(paid, message));
    }

    /** The products of the purchases started so far, in order. */
    public static synchronized List<String> purchases() {
        return new ArrayList<>(purchases);
    }

    /** Tests only: the next purchase of a product on sale is answered paid. */
    public static synchronized void payNextPurchaseForTest() {
        payNextPurchase = true;
    }
}
