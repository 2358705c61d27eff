/*
 * Connects ActivateIFTTTServiceActivity to its layout. It fills the activity's two plan layouts
 * and two price labels and wires the pay button to onBtnPayClick; unbind clears the fields and
 * detaches the listener, and it may run only once.
 */
package com.welrerio.wifi.activity.Pay;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.wifi.R;

public class ActivateIFTTTServiceActivity_ViewBinding implements Unbinder {
    private ActivateIFTTTServiceActivity target;

    /**
     * Kept so that unbind can remove the click listener from the pay button.
     */
    private View payButtonView;

    public ActivateIFTTTServiceActivity_ViewBinding(ActivateIFTTTServiceActivity target, View source) {
        this.target = target;

        target.rl_payYearly = Utils.findRequiredViewAsType(source, R.id.rl_payYearly, "field 'rl_payYearly'", RelativeLayout.class);
        target.rl_payMonthly = Utils.findRequiredViewAsType(source, R.id.rl_payMonthly, "field 'rl_payMonthly'", RelativeLayout.class);
        target.tv_priceVipMonth = Utils.findRequiredViewAsType(source, R.id.tv_priceVipMonth, "field 'tv_priceVipMonth'", TextView.class);
        target.tv_priceVipYear = Utils.findRequiredViewAsType(source, R.id.tv_priceVipYear, "field 'tv_priceVipYear'", TextView.class);
        View payView = Utils.findRequiredView(source, R.id.btn_pay, "method 'onBtnPayClick'");
        payButtonView = payView;
        // ButterKnife's debouncing listener drops repeated taps that come in quick succession, so
        // a fast double tap starts at most one payment flow.
        payView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnPayClick();
            }
        });
    }

    @Override
    public void unbind() {
        ActivateIFTTTServiceActivity target = this.target;
        // A second unbind throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rl_payYearly = null;
        target.rl_payMonthly = null;
        target.tv_priceVipMonth = null;
        target.tv_priceVipYear = null;

        payButtonView.setOnClickListener(null);
        payButtonView = null;
    }
}
