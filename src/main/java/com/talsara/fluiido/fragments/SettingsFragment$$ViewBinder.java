/*
 * Wires the settings screen's three card views and their scroll container into a SettingsFragment.
 * bind looks up each required view in the source and casts it into the matching field. unbind
 * nulls those same fields so the fragment no longer references a torn-down view hierarchy.
 */
package com.talsara.fluiido.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.talsara.fluiido.R;

public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView raises an error naming the quoted field when the id is absent from source.
   * castView then assigns the view using the type the target field declares.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_profile, "field 'cardProfile'");
    target.cardProfile = finder.castView(view, R.id.card_profile, "field 'cardProfile'");
    view = finder.findRequiredView(source, R.id.card_languages, "field 'cardLanguages'");
    target.cardLanguages = finder.castView(view, R.id.card_languages, "field 'cardLanguages'");
    view = finder.findRequiredView(source, R.id.card_change_password, "field 'cardChangePassword'");
    target.cardChangePassword = finder.castView(view, R.id.card_change_password, "field 'cardChangePassword'");
    view = finder.findRequiredView(source, R.id.card_scrollview, "field 'cardScrollview'");
    target.cardScrollview = finder.castView(view, R.id.card_scrollview, "field 'cardScrollview'");
  }

  /**
   * Must mirror bind: every field set there is cleared here, so a new binding needs its matching
   * null-out too.
   */
  @Override public void unbind(T target) {
    target.cardProfile = null;
    target.cardLanguages = null;
    target.cardChangePassword = null;
    target.cardScrollview = null;
  }
}
