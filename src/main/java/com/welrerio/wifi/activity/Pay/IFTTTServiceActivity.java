/*
 * Shows the user's IFTTT subscription status and sends them on to buy, renew, view services, see
 * payment records or get help. onCreate binds views, registers with EventBus and loads status
 * through PayApi. onStatusLoaded stores the result in vipStatusInfo, and updateUi switches on its
 * status code. vipStatusInfo stays null until a load succeeds, and onClickShowServices uses that
 * to offer a retry. A RefreshVipStatusEvent, posted after a completed purchase in
 * ActivateIFTTTServiceActivity, triggers a reload.
 */
package com.welrerio.wifi.activity.Pay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.R;
import com.welrerio.wifi.WebService.Models.SOVipStatusInfo;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.api.PayApi;
import com.welrerio.wifi.iap.RefreshVipStatusEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import callback.RequestErrorCallback;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IFTTTServiceActivity extends ActivityBase {

    Unbinder unbinder;
    @BindView(R.id.ll_pay)
    LinearLayout ll_pay;
    @BindView(R.id.tv_contentTips)
    TextView tv_contentTips;
    @BindView(R.id.tv_effectiveTime)
    TextView tv_effectiveTime;
    @BindView(R.id.btn_activeService)
    Button btn_activeService;
    @BindView(R.id.tv_no_connect_tips)
    TextView tv_no_connect_tips;

    private String TAG = IFTTTServiceActivity.class.getSimpleName();

    /**
     * Null until the first successful load; the button handlers use it to decide between retrying,
     * opening services or opening the purchase screen.
     */
    SOVipStatusInfo vipStatusInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iftttservice);
        EventBus.getDefault().register(this);

        initViews();

        initData();
    }

    private void initData() {
        loadVipStatus();
    }

    private void initViews() {
        unbinder = ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        getSupportActionBar().setTitle("IFTTT");
        tv_no_connect_tips.setText(R.string.tips_no_connect_to_IFTTT);
    }

    private void onBackClick(View view) {
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ifttt, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the pay_record item is handled here; every other item falls through to the
        // superclass.
        if (id == R.id.pay_record) {
            startActivity(new Intent(this, IFTTTPayRecordActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The confirm dialog passes whether the user agreed to retry; false does nothing.
     */
    private void retryLoad(boolean isLoadNow) {
        if (isLoadNow) {
            loadVipStatus();
        }
    }

    private void onStatusLoaded(SOVipStatusInfo statusInfo) {
        hideLoading();
        if (statusInfo.getEnableTime() != null) {
            Log.i(TAG, "accept : " + String.valueOf(statusInfo.getEnableTime()));
        }
        vipStatusInfo = statusInfo;
        updateUi(statusInfo);
    }

    private void updateUi(SOVipStatusInfo statusInfo) {
        // A null status is handled by the same branch as status 3.
        if (statusInfo == null) {
            Log.e(TAG, "updateUIWithSOVipStatusInfo: vipStatusInfo为空,当未订阅处理");
            statusInfo = new SOVipStatusInfo();
            statusInfo.setVipStatus(3);
        }

        switch (statusInfo.getVipStatus()) {
            //正常
            case 1:
                // Status 1 is the only branch that shows the pay panel and the validity date,
                // formatted as year-month-day.
                ll_pay.setVisibility(View.VISIBLE);

                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                tv_contentTips.setText(getString(R.string.tips_already_active_IFTTT_service));
                tv_effectiveTime.setText(getString(R.string.valid_until) + ":" + dateFormat.format(statusInfo.getEnableTime()));
                btn_activeService.setText(getString(R.string.view_services));

                break;
            //过期
            case 2:
                // Statuses 2 and 3 both hide the pay panel and differ only in their text.
                ll_pay.setVisibility(View.GONE);
                tv_contentTips.setText(getString(R.string.tips_already_expired_IFTTT_service));
                btn_activeService.setText(R.string.reenable_service);

                break;
            //未订阅
            case 3:
                ll_pay.setVisibility(View.GONE);
                tv_contentTips.setText(getString(R.string.tips_no_active_IFTTT_service));
                btn_activeService.setText(getString(R.string.enable_service));

                break;
            // Any other status leaves the views as they were.
            default:
                break;
        }
    }

    public void loadVipStatus() {
        showLoading();

        PayApi.getVipStatus("IFTTT")
                .subscribe((vipStatus) -> onStatusLoaded(vipStatus), new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException e) {
                        hideLoading();

                        Log.e(TAG, "onRequestError: ");

                        // Errors are handed to handleRequestError after the loading indicator is
                        // hidden.
                        handleRequestError(e);
                    }
                });
    }

    @OnClick
    public void onClickRenewal() {
        Intent intent = new Intent(this, ActivateIFTTTServiceActivity.class);
        startActivity(intent);
    }

    @OnClick
    public void onClickShowServices() {
        // A null status means no load has succeeded yet, so the user is asked whether to retry.
        if (vipStatusInfo == null) {
            showConfirmDialog(getString(R.string.setup_ble_load_info_fail_title), getString(R.string.java_Do_you_want_try_again),
                    (retry) -> {
                        retryLoad(retry);
                    });
        } else {
            if (vipStatusInfo.getVipStatus() == 1) {
                // With an active subscription the services page opens through openWebPage under
                // the title IFTTT; any other status goes to the purchase screen.
                openWebPage("IFTTT",
                        "https://wifi.vendor.example/WebApp/OAuthEcho/IFTTTForApp.aspx?ifttEmail=&accountEmail={当前登入用户Email}&CDPID=YOUR_APP_ID&serverName=Vendor");
            } else {
                Intent intent = new Intent(this, ActivateIFTTTServiceActivity.class);
                startActivity(intent);
            }
        }
    }

    @OnClick
    public void onClickedHelp() {

        // The help address carries the signed-in user's email, taken from UserSessionManager, as
        // accountEmail.
        String url = "http://faqsys.vendor.example:8089/wifi/IFTTT?fromApp=YOUR_APP_ID" +
                "&accountEmail=" +
                com.welrerio.wifi.Common.UserSessionManager.getInstance().getCurrentUser().userEmail +
                "&webType=Android";
        openUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN makes the reload run on the UI thread even when the event is posted from a
     * background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshVipStatusEvent(RefreshVipStatusEvent event) {
        loadVipStatus();
    }

}
