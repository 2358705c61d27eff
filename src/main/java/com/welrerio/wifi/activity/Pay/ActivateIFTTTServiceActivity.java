/*
 * Lets the user choose a yearly or monthly IFTTT plan and buy it through IapManager. onCreate
 * registers with EventBus, binds views, then fetches the product list so prices can be shown.
 * Tapping a plan layout sets selectedPlan (0 yearly, 1 monthly), and onBtnPayClick maps that value
 * to a product ID. Payment checks in-app billing support and product availability, starts a
 * five-minute timeout and hands off to IapManager. The outcome arrives later as a PayResultEvent,
 * which cancels the timer and decides whether to close the screen.
 */
package com.welrerio.wifi.activity.Pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.R;
import com.welrerio.wifi.WebService.Models.SOPayProductInfo;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.api.PayApi;
import com.welrerio.wifi.iap.IapManager;
import com.welrerio.wifi.iap.PayResultEvent;
import com.welrerio.wifi.iap.RefreshVipStatusEvent;

import callback.RequestErrorCallback;
import io.reactivex.functions.Consumer;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivateIFTTTServiceActivity extends ActivityBase {
    private static final String TAG = ActivateIFTTTServiceActivity.class.getSimpleName();

    Unbinder unbinder;
    @BindView(R.id.rl_payYearly)
    RelativeLayout rl_payYearly;
    @BindView(R.id.rl_payMonthly)
    RelativeLayout rl_payMonthly;
    @BindView(R.id.tv_priceVipMonth)
    TextView tv_priceVipMonth;
    @BindView(R.id.tv_priceVipYear)
    TextView tv_priceVipYear;

    /**
     * 0 means yearly and 1 means monthly; it is written only by the plan click listeners and
     * initViews.
     */
    int selectedPlan;
    /**
     * Stays null until loadProducts succeeds, and findProduct returns null until then.
     */
    List<SOPayProductInfo> products;
    /**
     * Created for each payment attempt, then cancelled and cleared in onGetAppPayResult.
     */
    Timer timeoutTimer;

    private void loadProducts() {
        showLoading();
        // On success, stores the list and fills each price label only if its product is present; a
        // missing product leaves the label with its layout text.
        PayApi.getPayProducts().subscribe(new Consumer<List<SOPayProductInfo>>() {
            @Override
            public void accept(List<SOPayProductInfo> sopPayProductInfos) {
                hideLoading();

                products = sopPayProductInfos;

                SOPayProductInfo sopPayProductInfo1 = findProduct("ifttt.android.product.vip.month");

                if (sopPayProductInfo1 != null) {
                    // The label is the product's unit and unit price joined by one space.
                    tv_priceVipMonth.setText(sopPayProductInfo1.getUnit() + " " + sopPayProductInfo1.getUnitPrice());
                }
                SOPayProductInfo sopPayProductInfo = findProduct("ifttt.android.product.vip.year");

                if (sopPayProductInfo != null) {
                    tv_priceVipYear.setText(sopPayProductInfo.getUnit() + " " + sopPayProductInfo.getUnitPrice());
                }
            }
        }, new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException e) {
                // An error only hides the loading indicator; the price labels keep whatever they
                // showed before.
                hideLoading();
            }
        });
    }

    /**
     * Linear scan that returns the first product whose ID matches. It returns null for an empty
     * ID, for a list that has not loaded yet, or when nothing matches.
     */
    private SOPayProductInfo findProduct(String productId) {
        SOPayProductInfo result = null;

        if (TextUtils.isEmpty(productId))
            return null;

        if (products == null)
            return null;

        for (SOPayProductInfo product : products) {
            // The call is made on the argument, which is known to be non-empty here, so a product
            // with a null ID simply fails to match instead of throwing.
            if (productId.equals(product.getProductId())) {
                result = product;
                break;
            }
        }

        return result;
    }

    private void initViews() {
        unbinder = ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        getSupportActionBar().setTitle(getString(R.string.activate_IFTTT_service));

        rl_payYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlan = 0;
                selectYearly();

            }


        });
        rl_payMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlan = 1;
                selectMonthly();

            }


        });

        // Yearly is the default selection, both for the field and for the highlighted background.
        selectedPlan = 0;
        selectYearly();
    }

    private void onBackClick(View view) {
        this.finish();
    }

    /**
     * Schedules the timeout before launching the purchase, so the timer is already running when
     * IapManager takes over.
     */
    private void startPayment(String selectedProductId, Boolean enabled) {

        timeoutTimer = new Timer();

        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so the toast and finish are
                // posted to the UI thread.
                runOnUiThread(() -> showTimeout());
            }

            private void showTimeout() {
                Toast.makeText(ActivateIFTTTServiceActivity.this, getString(R.string.payment_timeout), Toast.LENGTH_SHORT).show();
                finish();
            }
        }, 300000);

        IapManager.getInstance().purchase(ActivateIFTTTServiceActivity.this, selectedProductId);
    }

    private void onProductError(Throwable throwable) {
        hideLoading();

        // Reached when checkProduct fails; the user sees an alert and the error is logged.
        showAlertDialog("", getString(R.string.tips_no_product_in_server));
        Log.e(TAG, "checkProductFromServer error: " + throwable.getMessage());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so PayResultEvent is received only while
        // this activity exists.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_activate_iftttservice);

        initViews();

        loadProducts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }


    private void selectMonthly() {
        rl_payMonthly.setBackgroundResource(R.drawable.bg_blue_corner_stroke);
        rl_payYearly.setBackgroundResource(R.drawable.bg_gray_corner);

    }

    private void selectYearly() {
        rl_payYearly.setBackgroundResource(R.drawable.bg_blue_corner_stroke);
        rl_payMonthly.setBackgroundResource(R.drawable.bg_gray_corner);

    }

    @OnClick
    public void onBtnPayClick() {
        String selectedProductId = null;
        // Any value other than 0 or 1 leaves the product ID null.
        switch (selectedPlan) {
            case 0:
                selectedProductId = "ifttt.android.product.vip.year";
                break;
            case 1:
                selectedProductId = "ifttt.android.product.vip.month";
                break;
        }

        // On the purchase path this indicator stays up until onGetAppPayResult hides it, or until
        // the timeout closes the screen.
        showLoading();

        if (IapManager.isSupported(App.getInstance())) {
            // A final copy is needed because the lambda cannot capture selectedProductId, which is
            // reassigned in the switch.
            final String productId = selectedProductId;
            IapManager.getInstance()
                    .checkProduct(selectedProductId)
                    .subscribe((enabled) -> startPayment(productId, enabled), (e) -> onProductError(e));
        } else {
            hideLoading();

            showAlertDialog("", getString(R.string.tips_check_IAP));
        }
    }

    /**
     * With the default thread mode, EventBus delivers this on whichever thread posts the event.
     */
    @Subscribe
    public void onGetAppPayResult(PayResultEvent result) {
        Log.i(TAG, "onGetAppPayResult: ");

        hideLoading();
        // Stops the timeout so a late timer cannot close the screen after a result has arrived.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        // Success with shouldFinish posts RefreshVipStatusEvent, which makes IFTTTServiceActivity
        // reload, and then finishes. Success without it stays open. Failure shows the error
        // message and finishes only when shouldFinish is set.
        if (result.isSuccess()) {
            Toast.makeText(ActivateIFTTTServiceActivity.this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
            if (result.shouldFinish()) {
                EventBus.getDefault().post(new RefreshVipStatusEvent());
            } else {
                return;
            }
        } else {
            Toast.makeText(ActivateIFTTTServiceActivity.this, getString(R.string.pay_fail) + ", " + result.getError().getMessage(), Toast.LENGTH_SHORT).show();
            if (!result.shouldFinish()) {
                return;
            }
        }

        finish();
    }
}
