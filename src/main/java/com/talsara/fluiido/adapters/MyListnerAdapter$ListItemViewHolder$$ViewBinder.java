/*
 * Fills the four fields of MyListnerAdapter's row holder from the row view by numeric resource id,
 * and clears the same fields in unbind. The finder reports the field's description when a view is
 * missing or has the wrong type. No click listeners are attached.
 */
package com.talsara.fluiido.adapters;

import android.view.View;

import butterknife.ButterKnife;

public class MyListnerAdapter$ListItemViewHolder$$ViewBinder<T extends com.talsara.fluiido.adapters.MyListnerAdapter.ListItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689860, "field 'tvMyClientName'");
    target.tvMyClientName = finder.castView(view, 2131689860, "field 'tvMyClientName'");
    view = finder.findRequiredView(source, 2131689861, "field 'tvListnerAvail'");
    target.tvListnerAvail = finder.castView(view, 2131689861, "field 'tvListnerAvail'");
    view = finder.findRequiredView(source, 2131689859, "field 'imgMyListner'");
    target.imgMyListner = finder.castView(view, 2131689859, "field 'imgMyListner'");
    view = finder.findRequiredView(source, 2131689858, "field 'llMyClient'");
    target.llMyClient = finder.castView(view, 2131689858, "field 'llMyClient'");
  }

  @Override public void unbind(T target) {
    target.tvMyClientName = null;
    target.tvListnerAvail = null;
    target.imgMyListner = null;
    target.llMyClient = null;
  }
}
