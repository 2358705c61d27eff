/*
 * Robolectric tests for the IFTTT service, activate and pay-record screens, run against
 * CloudStandIn and StoreBilling. Before each test the cloud is started and an account logged in,
 * and the two store products are set; after each test the cloud is closed. Purchases are written
 * straight into the cloud with chosen dates. A RefreshVipStatusEvent on the default EventBus then
 * makes the open service screen ask again, and the tests wait for that with
 * CloudTestSupport.idleUntil on its views. Screens that get started are read back from the
 * application's record of started activities.
 */
package com.welrerio.wifi.activity.Pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.CloudTestSupport;
import com.welrerio.wifi.LanTestSupport;
import com.welrerio.wifi.R;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.api.PayApi;
import com.welrerio.wifi.iap.RefreshVipStatusEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import settings.AppSettings;
import standin.billing.StoreBilling;
import standin.cloud.CloudStandIn;

/** The IFTTT subscription screens against the cloud and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class IftttScreensTest {
    static final String USER = "ann@example.com";
    /**
     * These product IDs are set in StoreBilling and in the cloud; sell gives them 365 and 30 days.
     */
    static final String YEAR = "ifttt.android.product.vip.year";
    static final String MONTH = "ifttt.android.product.vip.month";
    /**
     * Not final because failedStatusCallOffersARetry replaces it with a new cloud.
     */
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        // The products are set again before each test because
        // withNoProductsThePricesStayUnknownAndPayIsRefused clears them.
        cloud = logIn();
        StoreBilling.setProducts(YEAR, MONTH);
    }

    @After
    public void stopCloud() {
        cloud.close();
    }

    /** A cloud with an account logged in as the app's log-in leaves it. */
    static CloudStandIn logIn() throws Exception {
        CloudStandIn cloud = CloudTestSupport.startCloud();
        LoginResponse login = CloudTestSupport.logIn(USER);
        AppSettings.getInstance().putString("AccountUserID", USER);
        // userUniID comes from the cloud's own login reply, so it matches the account held in that
        // cloud.
        AppSettings.getInstance().putString("AccountUserUniID", login.userUniID);
        return cloud;
    }

    /**
     * Year costs USD 19.99 for 365 days and month costs USD 1.99 for 30 days; the activate screen
     * shows them as USD 19.99 and USD 1.99.
     */
    private void sell() {
        cloud.addPayProduct("IFTTT", YEAR, "USD", "19.99", 365);
        cloud.addPayProduct("IFTTT", MONTH, "USD", "1.99", 30);
    }

    private static <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Waits until no dialog is showing, so a dialog shown while the screen loads has gone
        // before views are read.
        CloudTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The condition is always true, so this only runs whatever idleUntil does before its first
        // check.
        CloudTestSupport.idleUntil(() -> true);
    }

    @Test
    public void serviceScreenFollowsTheSubscription() {
        sell();
        IFTTTServiceActivity screen = start(IFTTTServiceActivity.class);
        assertEquals(screen.getString(R.string.tips_no_active_IFTTT_service), text(screen, R.id.tv_contentTips));
        assertEquals(screen.getString(R.string.enable_service), text(screen, R.id.btn_activeService));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_pay).getVisibility());

        // a year bought 400 days ago has run out
        cloud.recordPurchase(USER, YEAR, new Date(System.currentTimeMillis() - 400 * 86400000L));
        // 400 days at 86,400,000 ms each is 34,560,000,000 ms, which needs the long literal and is
        // past the year's 365 days, so the screen reports the subscription as expired.
        EventBus.getDefault().post(new RefreshVipStatusEvent());
        CloudTestSupport.idleUntil(() -> text(screen, R.id.tv_contentTips).equals(screen.getString(R.string.tips_already_expired_IFTTT_service)));
        // While nothing is active, the button opens the activate screen.
        click(screen, R.id.btn_activeService);
        assertEquals(ActivateIFTTTServiceActivity.class.getName(), nextStarted().getComponent().getClassName());

        Date paid = new Date();
        cloud.recordPurchase(USER, MONTH, paid);
        EventBus.getDefault().post(new RefreshVipStatusEvent());
        CloudTestSupport.idleUntil(() -> screen.findViewById(R.id.ll_pay).getVisibility() == View.VISIBLE);
        // Expected end date: the payment time plus 30 days of 86,400,000 ms, formatted yyyy-MM-dd
        // in the default time zone, which the screen prefixes with valid_until and a colon.
        String until = new SimpleDateFormat("yyyy-MM-dd").format(new Date(paid.getTime() + 30 * 86400000L));
        assertEquals(screen.getString(R.string.valid_until) + ":" + until, text(screen, R.id.tv_effectiveTime));
        assertEquals(screen.getString(R.string.view_services), text(screen, R.id.btn_activeService));
        click(screen, R.id.btn_activeService);
        // With an active subscription the button starts an intent whose EXTRA_INTENT is the web
        // page.
        Intent page = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(page.getDataString().contains("IFTTTForApp.aspx"));

        click(screen, R.id.tv_renewal);
        assertEquals(ActivateIFTTTServiceActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(screen, R.id.tv_no_connect_tips);
        // The link behind the connect tips carries the account ID in its query.
        assertTrue(nextStarted().getDataString().contains("accountEmail=" + USER));
        // The menu item is passed straight to onOptionsItemSelected, so no menu has to be
        // inflated.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.pay_record));
        assertEquals(IFTTTPayRecordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void paidPurchaseRefreshesTheServiceScreen() {
        sell();
        IFTTTServiceActivity service = start(IFTTTServiceActivity.class);
        // Both screens stay alive, so the service screen can be seen to refresh after a purchase
        // made on the other.
        ActivateIFTTTServiceActivity activate = start(ActivateIFTTTServiceActivity.class);
        assertEquals("USD 19.99", text(activate, R.id.tv_priceVipYear));
        assertEquals("USD 1.99", text(activate, R.id.tv_priceVipMonth));

        // The monthly plan is picked first; with no pick, pay buys YEAR, as
        // purchaseAnsweredUnpaidLeavesTheAccountUnsubscribed shows.
        click(activate, R.id.rl_payMonthly);
        // Marks the next store purchase as paid; without this the purchase is answered unpaid.
        StoreBilling.payNextPurchaseForTest();
        activate.findViewById(R.id.btn_pay).performClick();
        // the store tells the vendor's cloud of the purchase
        cloud.recordPurchase(USER, MONTH, new Date());
        CloudTestSupport.idleUntil(() -> service.findViewById(R.id.ll_pay).getVisibility() == View.VISIBLE);
        // The newest store purchase is the month.
        assertEquals(MONTH, StoreBilling.purchases().get(StoreBilling.purchases().size() - 1));
        assertEquals(activate.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activate.isFinishing());
    }

    @Test
    public void recordsListThePurchases() {
        sell();
        cloud.recordPurchase(USER, YEAR, new Date(System.currentTimeMillis() - 400 * 86400000L));
        cloud.recordPurchase(USER, MONTH, new Date());
        IFTTTPayRecordActivity screen = start(IFTTTPayRecordActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_record);
        CloudTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // Measuring and laying out by hand makes the RecyclerView create its rows, so getChildAt
        // can read them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Row 0 is the year purchase and row 1 the month, the order in which they were recorded.
        assertEquals(YEAR, ((TextView) list.getChildAt(0).findViewById(R.id.tv_product)).getText().toString());
        assertEquals("USD 1.99", ((TextView) list.getChildAt(1).findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void recordsAnsweredAfterTheScreenClosedAreDropped() throws Exception {
        synchronized (cloud) { // the cloud answers once the screen is gone
            Robolectric.buildActivity(IFTTTPayRecordActivity.class).setup().destroy();
        }
        // Expects nothing logged under the activity's tag within 2 s; a false from waitFor means
        // the late answer was dropped without logging.
        assertFalse(LanTestSupport.waitFor(2000, () -> !ShadowLog.getLogsForTag("IFTTTPayRecordActivity").isEmpty()));
    }

    @Test
    public void purchaseAnsweredUnpaidLeavesTheAccountUnsubscribed() {
        sell();
        ActivateIFTTTServiceActivity activate = start(ActivateIFTTTServiceActivity.class);
        click(activate, R.id.btn_pay);
        // No payNextPurchaseForTest here, so the store answers unpaid and the toast names the year
        // product.
        CloudTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activate.getString(R.string.pay_fail) + ", not paid: " + YEAR, ShadowToast.getTextOfLatestToast());
        assertFalse(activate.isFinishing());
        // The status is read fresh from the cloud through PayApi, not from the screen.
        assertEquals(3, CloudTestSupport.await(PayApi.getVipStatus("IFTTT")).getVipStatus());
    }

    @Test
    public void withNoProductsThePricesStayUnknownAndPayIsRefused() {
        // With an empty product list, prices show price_unknown and pay only raises an alert.
        StoreBilling.setProducts();
        ActivateIFTTTServiceActivity activate = start(ActivateIFTTTServiceActivity.class);
        assertEquals(activate.getString(R.string.price_unknown), text(activate, R.id.tv_priceVipYear));
        int before = StoreBilling.purchases().size();
        click(activate, R.id.btn_pay);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activate.getString(R.string.tips_no_product_in_server), message(alert));
        // The purchase count is unchanged, so no store purchase was started.
        assertEquals(before, StoreBilling.purchases().size());
    }

    @Test
    public void failedStatusCallOffersARetry() throws Exception {
        // With the cloud closed the status call fails, a toast appears and the tips text stays
        // empty.
        cloud.close();
        IFTTTServiceActivity screen = start(IFTTTServiceActivity.class);
        CloudTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("", text(screen, R.id.tv_contentTips));

        // A new cloud and login let the retry succeed; the main button now brings up the retry
        // dialog.
        cloud = logIn();
        click(screen, R.id.btn_activeService);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.java_Do_you_want_try_again), message(retry));
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CloudTestSupport.idleUntil(() -> text(screen, R.id.tv_contentTips).equals(screen.getString(R.string.tips_no_active_IFTTT_service)));
    }
}
