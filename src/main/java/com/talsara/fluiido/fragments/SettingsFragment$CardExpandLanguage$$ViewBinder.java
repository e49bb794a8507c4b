/*
 * Binds the four language-slot text views and the update button of the language expand area into a
 * CardExpandLanguage. The same kind of debounced listener is attached to all five, so every tap
 * lands in onClick(View) with the tapped view. The target tells the slots and the button apart by
 * view id, which is why p0 is passed through untouched.
 */
package com.talsara.fluiido.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talsara.fluiido.R;

public class SettingsFragment$CardExpandLanguage$$ViewBinder<T extends SettingsFragment.CardExpandLanguage> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up, stored, and given its listener before the next lookup reuses the
    // view variable; the listener has to be attached at this point, before view is overwritten.
    view = finder.findRequiredView(source, R.id.tv_lan1_r3, "field 'tvLan1R3' and method 'onClick'");
    target.tvLan1R3 = finder.castView(view, R.id.tv_lan1_r3, "field 'tvLan1R3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_lan2_r3, "field 'tvLan2R3' and method 'onClick'");
    target.tvLan2R3 = finder.castView(view, R.id.tv_lan2_r3, "field 'tvLan2R3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_lan3_r3, "field 'tvLan3R3' and method 'onClick'");
    target.tvLan3R3 = finder.castView(view, R.id.tv_lan3_r3, "field 'tvLan3R3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_lan4_r3, "field 'tvLan4R3' and method 'onClick'");
    target.tvLan4R3 = finder.castView(view, R.id.tv_lan4_r3, "field 'tvLan4R3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // The update button shares the slot handler, and onClick separates it from the slots by its
    // id.
    view = finder.findRequiredView(source, R.id.btn_update_l, "field 'btnUpdateL' and method 'onClick'");
    target.btnUpdateL = finder.castView(view, R.id.btn_update_l, "field 'btnUpdateL'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Listeners stay attached to the views; only the field references are dropped here.
   */
  @Override public void unbind(T target) {
    target.tvLan1R3 = null;
    target.tvLan2R3 = null;
    target.tvLan3R3 = null;
    target.tvLan4R3 = null;
    target.btnUpdateL = null;
  }
}
