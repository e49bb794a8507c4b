/*
 * Wires HomeFragment's view fields to the views under a given layout root and releases them again.
 * bind looks up each id, casts the view into the target's field and attaches the Browse button's
 * click handler, while unbind clears the same four fields so the fragment stops holding views once
 * its layout is gone.
 */
package com.talsara.fluiido.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talsara.fluiido.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so every one of
    // these four views must exist in the layout being bound.
    view = finder.findRequiredView(source, R.id.imgHome, "field 'imgHome'");
    target.imgHome = finder.castView(view, R.id.imgHome, "field 'imgHome'");
    view = finder.findRequiredView(source, R.id.btnBrowse, "field 'btnBrowse' and method 'onClick'");
    target.btnBrowse = finder.castView(view, R.id.btnBrowse, "field 'btnBrowse'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_clientName, "field 'tvClientName'");
    target.tvClientName = finder.castView(view, R.id.tv_clientName, "field 'tvClientName'");
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion'");
    target.tvVersion = finder.castView(view, R.id.tv_version, "field 'tvVersion'");
  }

  @Override public void unbind(T target) {
    target.imgHome = null;
    target.btnBrowse = null;
    target.tvClientName = null;
    target.tvVersion = null;
  }
}
