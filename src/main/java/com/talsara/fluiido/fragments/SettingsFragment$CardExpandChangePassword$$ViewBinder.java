/*
 * Binds the change-password expand area's three password inputs and its update button into a
 * CardExpandChangePassword, and routes taps on the button to the target's no-argument onClick.
 * unbind clears the same four fields again.
 */
package com.talsara.fluiido.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talsara.fluiido.R;

public class SettingsFragment$CardExpandChangePassword$$ViewBinder<T extends SettingsFragment.CardExpandChangePassword> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_old_password_cp, "field 'etOldPasswordCp'");
    target.etOldPasswordCp = finder.castView(view, R.id.et_old_password_cp, "field 'etOldPasswordCp'");
    view = finder.findRequiredView(source, R.id.et_new_password_cp, "field 'etNewPasswordCp'");
    target.etNewPasswordCp = finder.castView(view, R.id.et_new_password_cp, "field 'etNewPasswordCp'");
    // The id and the field name are spelled as they stand (passrod, Passwrod), and both must match
    // the layout id and the target field exactly.
    view = finder.findRequiredView(source, R.id.et_cnf_passrod_cp, "field 'etCnfPasswrodCp'");
    target.etCnfPasswrodCp = finder.castView(view, R.id.et_cnf_passrod_cp, "field 'etCnfPasswrodCp'");
    view = finder.findRequiredView(source, R.id.btn_update_cp, "field 'btnUpdateCp' and method 'onClick'");
    target.btnUpdateCp = finder.castView(view, R.id.btn_update_cp, "field 'btnUpdateCp'");
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // rapid double tap on update calls onClick once and sends one password change.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick();
        }
      });
  }

  /**
   * Only the field references are dropped; the click listener set in bind stays on the button
   * view.
   */
  @Override public void unbind(T target) {
    target.etOldPasswordCp = null;
    target.etNewPasswordCp = null;
    target.etCnfPasswrodCp = null;
    target.btnUpdateCp = null;
  }
}
