/*
 * Builds a cancelable rating prompt from a custom layout on a transparent window: one button
 * dismisses and opens the feedback activity, the other dismisses and opens the app's market page
 * through MarketHelper, and a tap on the surrounding root view just dismisses.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.welrerio.wifi.R;
import com.welrerio.wifi.activity.Feedback.FeedbackActivity;

import market.MarketHelper;

/**
 * 请求评分，如果不喜欢，转到留言反馈
 */
public class EvaluationDialog extends AlertDialog  {
    public EvaluationDialog(Context context) {
        super(context);
        setupViews(context);
    }

    private void setupViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.evaluation_dialog, null);
        // create() runs before the window content is set so that the dialog's own setup does not
        // later replace dialogView.
        create();

        setCancelable(true);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setContentView(dialogView);
        }
        dialogView.findViewById(R.id.btn_reject).setOnClickListener(v -> EvaluationDialog.this.onReject(context, v));
        dialogView.findViewById(R.id.btn_evaluation).setOnClickListener(v -> EvaluationDialog.this.onEvaluate(context, v));
        // The empty handler makes this inner view take its own taps, so they do not fall through
        // to the root listener and close the dialog.
        dialogView.findViewById(R.id.show).setOnClickListener(v ->  onShow(v));
        dialogView.findViewById(R.id.root).setOnClickListener(v -> EvaluationDialog.this.onRootClick(v));
    }

    private void onReject(Context context, View view) {
        dismiss();
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    private void onEvaluate(Context context, View view) {
        dismiss();

        MarketHelper.openMarketPage(context);
    }

    private static void onShow(View view) {

    }

    private void onRootClick(View view) {
        dismiss();
    }

}
