/*
 * Binds the toolbar of a CallRequestActivity: bind looks up the required R.id.toolbar view in the
 * given source, casts it and stores it in the toolbar field, and unbind clears that field.
 */
package com.talsara.fluiido.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.talsara.fluiido.R;

public class CallRequestActivity$$ViewBinder<T extends CallRequestActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    }

    @Override public void unbind(T target) {
        target.toolbar = null;
    }
}
