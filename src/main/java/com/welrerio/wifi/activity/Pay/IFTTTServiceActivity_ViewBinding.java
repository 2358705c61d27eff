/*
 * Connects IFTTTServiceActivity to its layout. It binds five view fields and three click targets:
 * the active-service button calls onClickShowServices, the no-connect tips text calls
 * onClickedHelp, and the renewal view calls onClickRenewal. The clicked views are kept in fields
 * so unbind can detach their listeners after clearing the activity's fields. Unbind works once and
 * throws on a second call.
 */
package com.welrerio.wifi.activity.Pay;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.wifi.R;

public class IFTTTServiceActivity_ViewBinding implements Unbinder {
    private IFTTTServiceActivity target;

    private View activeServiceView;
    private View noConnectTipsView;
    private View renewalView;

    public IFTTTServiceActivity_ViewBinding(IFTTTServiceActivity target, View source) {
        this.target = target;
        View activeView;
        // findRequiredView is followed by castView because this view is both a field and a click
        // target.
        activeView = Utils.findRequiredView(source, R.id.btn_activeService, "field 'btn_activeService' and method 'onClickShowServices'");
        target.btn_activeService = Utils.castView(activeView, R.id.btn_activeService, "field 'btn_activeService'", Button.class);
        activeServiceView = activeView;
        activeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickShowServices();
            }
        });

        target.ll_pay = Utils.findRequiredViewAsType(source, R.id.ll_pay, "field 'll_pay'", LinearLayout.class);
        target.tv_contentTips = Utils.findRequiredViewAsType(source, R.id.tv_contentTips, "field 'tv_contentTips'", TextView.class);
        target.tv_effectiveTime = Utils.findRequiredViewAsType(source, R.id.tv_effectiveTime, "field 'tv_effectiveTime'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.tv_no_connect_tips, "field 'tv_no_connect_tips' and method 'onClickedHelp'");
        target.tv_no_connect_tips = Utils.castView(view, R.id.tv_no_connect_tips, "field 'tv_no_connect_tips'", TextView.class);
        noConnectTipsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedHelp();
            }
        });

        // tv_renewal is only a click target and is not stored in the activity.
        view = Utils.findRequiredView(source, R.id.tv_renewal, "method 'onClickRenewal'");
        renewalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRenewal();
            }
        });
    }

    @Override
    public void unbind() {
        IFTTTServiceActivity target = this.target;
        // Clearing target first makes a second unbind fail fast instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btn_activeService = null;
        target.ll_pay = null;
        target.tv_contentTips = null;
        target.tv_effectiveTime = null;
        target.tv_no_connect_tips = null;

        // Removing the listeners stops the views from calling back into an activity whose fields
        // are already null.
        activeServiceView.setOnClickListener(null);
        activeServiceView = null;
        noConnectTipsView.setOnClickListener(null);
        noConnectTipsView = null;
        renewalView.setOnClickListener(null);
        renewalView = null;
    }
}
