/*
 * Binds a list of pay records to rows of item_pay_record. The holder looks up the three text views
 * once per inflated row, and onBindViewHolder fills them from the record at that position.
 */
package com.welrerio.wifi.activity.Pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.wifi.R;
import com.welrerio.wifi.WebService.Models.SOPayRecord;

import java.text.SimpleDateFormat;
import java.util.List;

/** The purchase records, one row each: the product, the price paid and when. */
public class PayRecordAdapter extends RecyclerView.Adapter<PayRecordAdapter.RecordHolder> {
    private final Context context;
    /**
     * Held as given, not copied. getItemCount reads its size on each call, so changes show only
     * after the adapter is notified.
     */
    private final List<SOPayRecord> records;

    public PayRecordAdapter(Context context, List<SOPayRecord> records) {
        this.context = context;
        this.records = records;
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        final TextView product;
        final TextView price;
        final TextView payTime;

        RecordHolder(View view) {
            super(view);
            product = view.findViewById(R.id.tv_product);
            price = view.findViewById(R.id.tv_price);
            payTime = view.findViewById(R.id.tv_payTime);
        }
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordHolder(LayoutInflater.from(context).inflate(R.layout.item_pay_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        SOPayRecord record = records.get(position);
        holder.product.setText(record.productId);
        // Shows the unit, then the price, separated by one space; for example, unit USD and
        // unitPrice 4.99 show as USD 4.99.
        holder.price.setText(record.unit + " " + record.unitPrice);
        // A missing pay time leaves the cell empty. Otherwise the time is formatted in the phone's
        // default time zone as year-month-day hour:minute, with a new formatter built on each
        // bind.
        holder.payTime.setText(record.payTime == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(record.payTime));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
