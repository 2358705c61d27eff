/*
 * Wires WidgetManagerActivity's list, empty-state text, loading view and two buttons from a source
 * view, and undoes this in unbind as a butterknife Unbinder. The constructor stores each view in
 * the target's fields and sets the confirm and cancel click handlers. It also keeps both button
 * views so unbind can detach their listeners after clearing the fields. unbind may run only once,
 * because a second call throws.
 */
package com.welrerio.wifi.Widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.welrerio.wifi.R;

import binding.ClickListener;
import binding.ViewFinder;

public class WidgetManagerActivity_ViewBinding implements Unbinder {
  private WidgetManagerActivity target;

  /**
   * Held only so unbind can remove this button's click listener after the target's button field
   * has been nulled.
   */
  private View viewConfirm;

  private View viewCancel;

  public WidgetManagerActivity_ViewBinding(final WidgetManagerActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = ViewFinder.findRequiredViewAsType(source, R.id.activity_widget_update_listView1, "field 'recyclerView'", RecyclerView.class);
    target._tvNoDev = ViewFinder.findRequiredViewAsType(source, R.id.activity_widget_update_tvNoDev, "field '_tvNoDev'", TextView.class);
    target._loadingView = ViewFinder.findRequiredView(source, R.id.activity_widget_update_Layoutloadding, "field '_loadingView'");
    // One lookup supplies both the btn_confirm field and the view whose clicks call confirm; the
    // cancel button below repeats the pattern.
    view = ViewFinder.findRequiredView(source, R.id.activity_widget_update_btnConfirm, "field 'btn_confirm' and method 'confirm'");
    target.btn_confirm = ViewFinder.castView(view, R.id.activity_widget_update_btnConfirm, "field 'btn_confirm'", Button.class);
    viewConfirm = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.activity_widget_update_btnCancel, "field 'btn_cancel' and method 'cancel'");
    target.btn_cancel = ViewFinder.castView(view, R.id.activity_widget_update_btnCancel, "field 'btn_cancel'", Button.class);
    viewCancel = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  @Override
  public void unbind() {
    WidgetManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail at the check above instead of
    // touching the activity again.
    this.target = null;

    target.recyclerView = null;
    target._tvNoDev = null;
    target._loadingView = null;
    target.btn_confirm = null;
    target.btn_cancel = null;

    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
