/*
 * Lists the user's payment records. onCreate binds views and attaches a PayRecordAdapter backed by
 * the records list, then requests the records of the current connection's user. Results replace
 * the list contents in place and notify the adapter, so the activity and the adapter share one
 * list object. The request's Disposable is kept so onDestroy can cancel it.
 */
package com.welrerio.wifi.activity.Pay;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.disposables.Disposable;

import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.R;
import com.welrerio.wifi.WebService.Models.SOPayRecord;
import com.welrerio.wifi.api.PayApi;

import java.util.ArrayList;
import java.util.List;

public class IFTTTPayRecordActivity extends ActivityBase{
    Unbinder unbinder;
    /**
     * Held so onDestroy can dispose the request and stop its callbacks after the activity is gone.
     */
    private Disposable recordRequest;
    @BindView(R.id.rv_record)
    RecyclerView rv_record;

    private String TAG = IFTTTPayRecordActivity.class.getSimpleName();

    /**
     * The adapter holds this same list object, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    List<SOPayRecord> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iftttpay_record);

        initViews();

        loadRecords();
    }

    private void loadRecords() {
        showLoading();
        // Records are requested for the user ID of the current ConnectionManager connection.
        recordRequest = PayApi.getPayRecordList(ConnectionManager.getCurrent().getUserUniId())
                .subscribe((sopPayRecords) -> onRecordsLoaded(sopPayRecords), (e) -> onLoadError(e));
    }

    private void setupRecycler() {
        PayRecordAdapter adapter = new PayRecordAdapter(this, records);
        rv_record.setLayoutManager(new LinearLayoutManager(this));
        rv_record.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        unbinder = ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        getSupportActionBar().setTitle(getString(R.string.order_record));

        setupRecycler();
    }

    private void onRecordsLoaded(List<SOPayRecord> sopPayRecords) {
        hideLoading();
        // Clearing before adding replaces the rows, so a repeated load does not duplicate records.
        records.clear();
        records.addAll(sopPayRecords);
        rv_record.getAdapter().notifyDataSetChanged();
    }

    private void onLoadError(Throwable throwable) {
        // On error the list keeps its previous contents, which is empty on the first load.
        hideLoading();
        Log.e(TAG, "getPayRecordList error: " + throwable.getMessage());
    }

    private void onBackClick(View view) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordRequest.dispose();
        unbinder.unbind();
    }
}
