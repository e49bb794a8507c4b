/*
 * Binds ForgotPasswordActivity's email field and its two buttons from the layout. Both buttons get
 * a debouncing listener that forwards to target.onClick, where the view id decides between sending
 * a recovery email and closing.
 */
package com.talsara.fluiido.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talsara.fluiido.R;

public class ForgotPasswordActivity$$ViewBinder<T extends ForgotPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etEmailF, "field 'etEmailF'");
    target.etEmailF = finder.castView(view, R.id.etEmailF, "field 'etEmailF'");
    view = finder.findRequiredView(source, R.id.btnRecover, "field 'btnRecover' and method 'onClick'");
    target.btnRecover = finder.castView(view, R.id.btnRecover, "field 'btnRecover'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClick'");
    target.btnBack = finder.castView(view, R.id.btnBack, "field 'btnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the three fields that bind set.
   */
  @Override public void unbind(T target) {
    target.etEmailF = null;
    target.btnRecover = null;
    target.btnBack = null;
  }
}
