/*
 * Binds the profile expand area's name, email and age inputs, gender toggle, city text and update
 * button into a CardExpandProfile. Only the update button and the city text get click listeners.
 * Both forward to onClick(View), which uses the view id to choose between opening the city picker
 * and sending the update.
 */
package com.talsara.fluiido.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talsara.fluiido.R;

public class SettingsFragment$CardExpandProfile$$ViewBinder<T extends SettingsFragment.CardExpandProfile> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_name_p, "field 'etNameP'");
    target.etNameP = finder.castView(view, R.id.et_name_p, "field 'etNameP'");
    view = finder.findRequiredView(source, R.id.et_email_p, "field 'etEmailP'");
    target.etEmailP = finder.castView(view, R.id.et_email_p, "field 'etEmailP'");
    // switchGenderP is cast to whatever type the target field declares; a layout view of another
    // type makes castView fail with this field named.
    view = finder.findRequiredView(source, R.id.switch_gender_p, "field 'switchGenderP'");
    target.switchGenderP = finder.castView(view, R.id.switch_gender_p, "field 'switchGenderP'");
    view = finder.findRequiredView(source, R.id.et_age_p, "field 'etAgeP'");
    target.etAgeP = finder.castView(view, R.id.et_age_p, "field 'etAgeP'");
    view = finder.findRequiredView(source, R.id.btn_update_p, "field 'btnUpdateP' and method 'onClick'");
    target.btnUpdateP = finder.castView(view, R.id.btn_update_p, "field 'btnUpdateP'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // The city text is clickable as well, so a tap on it reaches onClick with the city view and
    // opens the picker.
    view = finder.findRequiredView(source, R.id.tv_city_p, "field 'tvCityP' and method 'onClick'");
    target.tvCityP = finder.castView(view, R.id.tv_city_p, "field 'tvCityP'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Clears all six fields set in bind; the two click listeners remain on their views.
   */
  @Override public void unbind(T target) {
    target.etNameP = null;
    target.etEmailP = null;
    target.switchGenderP = null;
    target.etAgeP = null;
    target.btnUpdateP = null;
    target.tvCityP = null;
  }
}
