/*
 * Wires SignUp1Activity's annotated view fields to the views in its layout and routes clicks on
 * the next button and the city label to its onClick. bind looks up each view by id with
 * findRequiredView, which fails with the given description if the id is missing, casts it into the
 * matching field, and attaches a debouncing click listener to the two clickable views. unbind
 * nulls every field that bind set.
 */
package com.talsara.fluiido.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talsara.fluiido.R;

public class SignUp1Activity$$ViewBinder<T extends com.talsara.fluiido.activities.SignUp1Activity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.et_nameR, "field 'etNameR'");
    target.etNameR = finder.castView(view, R.id.et_nameR, "field 'etNameR'");
    view = finder.findRequiredView(source, R.id.et_emailR, "field 'etEmailR'");
    target.etEmailR = finder.castView(view, R.id.et_emailR, "field 'etEmailR'");
    view = finder.findRequiredView(source, R.id.et_passwordR, "field 'etPasswordR'");
    target.etPasswordR = finder.castView(view, R.id.et_passwordR, "field 'etPasswordR'");
    view = finder.findRequiredView(source, R.id.et_cnf_passwrodR, "field 'etCnfPasswrodR'");
    target.etCnfPasswrodR = finder.castView(view, R.id.et_cnf_passwrodR, "field 'etCnfPasswrodR'");
    view = finder.findRequiredView(source, R.id.switch_genderR, "field 'switchGenderR'");
    target.switchGenderR = finder.castView(view, R.id.switch_genderR, "field 'switchGenderR'");
    view = finder.findRequiredView(source, R.id.et_ageR, "field 'etAgeR'");
    target.etAgeR = finder.castView(view, R.id.et_ageR, "field 'etAgeR'");
    view = finder.findRequiredView(source, R.id.chk_agreeR, "field 'chkAgreeR'");
    target.chkAgreeR = finder.castView(view, R.id.chk_agreeR, "field 'chkAgreeR'");
    // The description names both the field and the method because this view also receives a click
    // listener below.
    view = finder.findRequiredView(source, R.id.btn_nextR, "field 'btnNextR' and method 'onClick'");
    target.btnNextR = finder.castView(view, R.id.btn_nextR, "field 'btnNextR'");
    // ButterKnife's DebouncingOnClickListener ignores a click that arrives before the previous one
    // has been handled, so a quick double tap on next does not start two sign-ups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_agreeS, "field 'tvAgreeS'");
    target.tvAgreeS = finder.castView(view, R.id.tv_agreeS, "field 'tvAgreeS'");
    // Like the next button, the city label forwards its clicks to the same onClick, which tells
    // them apart by view id.
    view = finder.findRequiredView(source, R.id.tv_city, "field 'tvCity' and method 'onClick'");
    target.tvCity = finder.castView(view, R.id.tv_city, "field 'tvCity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Clears each bound field so the activity no longer holds its views; the click listeners set in
   * bind are left on the views.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.etNameR = null;
    target.etEmailR = null;
    target.etPasswordR = null;
    target.etCnfPasswrodR = null;
    target.switchGenderR = null;
    target.etAgeR = null;
    target.chkAgreeR = null;
    target.btnNextR = null;
    target.tvAgreeS = null;
    target.tvCity = null;
  }
}
