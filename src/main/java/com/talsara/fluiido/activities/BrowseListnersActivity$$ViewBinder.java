/*
 * Butter Knife binder for BrowseListnersActivity: bind finds the toolbar, the listener pager and
 * the error view by id and casts them into the activity's fields, and unbind sets those fields
 * back to null. findRequiredView fails when a view is absent, and the quoted field name is used in
 * the error message.
 */
package com.talsara.fluiido.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.talsara.fluiido.R;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import tr.xip.errorview.ErrorView;

public class BrowseListnersActivity$$ViewBinder<T extends BrowseListnersActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recycler_view_listners, "field 'recyclerViewListners'");
    target.recyclerViewListners = (RecyclerViewPager) finder.castView(view, R.id.recycler_view_listners, "field 'recyclerViewListners'");
    view = finder.findRequiredView(source, R.id.error_view, "field 'errorView'");
    target.errorView = (ErrorView) finder.castView(view, R.id.error_view, "field 'errorView'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.recyclerViewListners = null;
    target.errorView = null;
  }
}
