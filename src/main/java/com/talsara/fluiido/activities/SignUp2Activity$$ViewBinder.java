/*
 * Connects SignUp2Activity's annotated fields and its click handler to the views of the layout it
 * was bound with. bind looks up each required view by id through the finder, casts it to the
 * field's type and stores it on the target. The four language labels and the done button also get
 * a listener that forwards each accepted click to the target's one onClick, which tells the views
 * apart by id. unbind clears the same six fields so the activity no longer holds the views.
 */
package com.talsara.fluiido.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talsara.fluiido.R;

public class SignUp2Activity$$ViewBinder<T extends com.talsara.fluiido.activities.SignUp2Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports a failure with the given description instead of returning null when
    // the id is missing from the source, so a layout without this view fails at bind time rather
    // than as a later null pointer.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tvLan1R3, "field 'tvLan1R3' and method 'onClick'");
    target.tvLan1R3 = finder.castView(view, R.id.tvLan1R3, "field 'tvLan1R3'");
    // DebouncingOnClickListener ignores further clicks until the main thread has run the step that
    // re-enables it, so a fast double tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvLan2R3, "field 'tvLan2R3' and method 'onClick'");
    target.tvLan2R3 = finder.castView(view, R.id.tvLan2R3, "field 'tvLan2R3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvLan3R3, "field 'tvLan3R3' and method 'onClick'");
    target.tvLan3R3 = finder.castView(view, R.id.tvLan3R3, "field 'tvLan3R3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvLan4R3, "field 'tvLan4R3' and method 'onClick'");
    target.tvLan4R3 = finder.castView(view, R.id.tvLan4R3, "field 'tvLan4R3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btnDoneR3, "field 'btnDoneR3' and method 'onClick'");
    target.btnDoneR3 = finder.castView(view, R.id.btnDoneR3, "field 'btnDoneR3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the fields are cleared here; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.tvLan1R3 = null;
    target.tvLan2R3 = null;
    target.tvLan3R3 = null;
    target.tvLan4R3 = null;
    target.btnDoneR3 = null;
  }
}
