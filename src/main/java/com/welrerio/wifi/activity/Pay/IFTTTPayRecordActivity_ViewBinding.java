/*
 * Binds the RecyclerView into IFTTTPayRecordActivity and nulls it on unbind; a second unbind
 * throws IllegalStateException because target is already cleared.
 */
package com.welrerio.wifi.activity.Pay;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.wifi.R;

public class IFTTTPayRecordActivity_ViewBinding implements Unbinder {
    private IFTTTPayRecordActivity target;

    public IFTTTPayRecordActivity_ViewBinding(IFTTTPayRecordActivity target, View source) {
        this.target = target;

        target.rv_record = Utils.findRequiredViewAsType(source, R.id.rv_record, "field 'rv_record'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        IFTTTPayRecordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_record = null;
    }
}
