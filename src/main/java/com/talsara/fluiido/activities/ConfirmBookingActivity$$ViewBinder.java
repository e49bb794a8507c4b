/*
 * Connects ConfirmBookingActivity's fields to the views in its inflated layout and wires its three
 * tap targets. bind looks up each id in source, casts the view to the field's type and stores it
 * on the target. The confirm, cancel and delete views also get a debouncing listener that forwards
 * the tap to target.onClick, which switches on the view id. unbind nulls the same eleven fields,
 * so the activity holds no view references afterwards.
 */
package com.talsara.fluiido.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talsara.fluiido.R;

public class ConfirmBookingActivity$$ViewBinder<T extends ConfirmBookingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: if an id is missing from the layout, binding stops with the quoted
   * description instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tvListnerCb, "field 'tvListnerCb'");
    target.tvListnerCb = finder.castView(view, R.id.tvListnerCb, "field 'tvListnerCb'");
    view = finder.findRequiredView(source, R.id.tvCallPriceCb, "field 'tvCallPriceCb'");
    target.tvCallPriceCb = finder.castView(view, R.id.tvCallPriceCb, "field 'tvCallPriceCb'");
    view = finder.findRequiredView(source, R.id.chkAgreeB, "field 'chkAgreeB'");
    target.chkAgreeB = finder.castView(view, R.id.chkAgreeB, "field 'chkAgreeB'");
    // The same view is both stored and given a listener, so the description names the field and
    // the method it serves.
    view = finder.findRequiredView(source, R.id.btnConfirmBooking, "field 'btnConfirmBooking' and method 'onClick'");
    target.btnConfirmBooking = finder.castView(view, R.id.btnConfirmBooking, "field 'btnConfirmBooking'");
    // The debouncing listener drops a tap that arrives while an earlier one is still being
    // handled, so a double tap does not start two bookings or payments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnCancelCb, "field 'btnCancelCb' and method 'onClick'");
    target.btnCancelCb = finder.castView(view, R.id.btnCancelCb, "field 'btnCancelCb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvContent, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tvContent, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.chkPrePaymentB, "field 'chkPrePaymentB'");
    target.chkPrePaymentB = finder.castView(view, R.id.chkPrePaymentB, "field 'chkPrePaymentB'");
    view = finder.findRequiredView(source, R.id.llPrePayment, "field 'llPrePayment'");
    target.llPrePayment = finder.castView(view, R.id.llPrePayment, "field 'llPrePayment'");
    view = finder.findRequiredView(source, R.id.imgDelete, "field 'imgDelete' and method 'onClick'");
    target.imgDelete = finder.castView(view, R.id.imgDelete, "field 'imgDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvAgree, "field 'tvAgree'");
    target.tvAgree = finder.castView(view, R.id.tvAgree, "field 'tvAgree'");
  }

  /**
   * Nulls every field set in bind; after this, any code that touches these views would hit null.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.tvListnerCb = null;
    target.tvCallPriceCb = null;
    target.chkAgreeB = null;
    target.btnConfirmBooking = null;
    target.btnCancelCb = null;
    target.tvContent = null;
    target.chkPrePaymentB = null;
    target.llPrePayment = null;
    target.imgDelete = null;
    target.tvAgree = null;
  }
}
