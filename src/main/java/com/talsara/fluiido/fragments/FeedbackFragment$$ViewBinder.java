package com.talsara.fluiido.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talsara.fluiido.R;

public class FeedbackFragment$$ViewBinder<T extends FeedbackFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view = (View) finder.findRequiredView(source, R.id.et_feedback_f, "field 'etFeedbackF'");
        target.etFeedbackF = (EditText) finder.castView(view, R.id.et_feedback_f, "field 'etFeedbackF'");
        view = (View) finder.findRequiredView(source, R.id.btn_send_f, "field 'btnSendF' and method 'onClick'");
        target.btnSendF = (Button) finder.castView(view, R.id.btn_send_f, "field 'btnSendF'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.etFeedbackF = null;
        target.btnSendF = null;
    }
}
