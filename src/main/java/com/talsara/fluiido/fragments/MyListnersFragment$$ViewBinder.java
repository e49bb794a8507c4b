/*
 * Binds MyListnersFragment's list view and error view from a layout root and nulls them again on
 * unbind. Both lookups fail with the quoted description if the layout lacks the id.
 */
package com.talsara.fluiido.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.talsara.fluiido.R;

import tr.xip.errorview.ErrorView;

public class MyListnersFragment$$ViewBinder<T extends MyListnersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerViewMyListner, "field 'recyclerViewMyListner'");
    target.recyclerViewMyListner = finder.castView(view, R.id.recyclerViewMyListner, "field 'recyclerViewMyListner'");
    view = finder.findRequiredView(source, R.id.errorViewMyListner, "field 'errorViewMyListner'");
    target.errorViewMyListner = finder.castView(view, R.id.errorViewMyListner, "field 'errorViewMyListner'");
  }

  /**
   * After this runs, any view access made after onDestroyView sees null instead of a detached
   * view.
   */
  @Override public void unbind(T target) {
    target.recyclerViewMyListner = null;
    target.errorViewMyListner = null;
  }
}
