/*
 * Connects ChatActivity's view fields to the views of its layout and routes taps on the send
 * button to the activity's onClick. bind looks up each view by id through the Finder and casts it
 * into the matching field. It also attaches a click listener that ignores rapid repeat taps.
 * unbind sets all six fields back to null so the activity stops holding the views. bind has to run
 * before the fields are read, which ChatActivity.onCreate does through ButterKnife.bind right
 * after setContentView.
 */
package com.talsara.fluiido.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talsara.fluiido.R;

public class ChatActivity$$ViewBinder<T extends ChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent, so a layout lacking
    // any of these views stops binding at that view.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.progressBarC, "field 'progressBarC'");
    target.progressBarC = finder.castView(view, R.id.progressBarC, "field 'progressBarC'");
    view = finder.findRequiredView(source, R.id.chatRecyclerView, "field 'chatRecyclerView'");
    target.chatRecyclerView = finder.castView(view, R.id.chatRecyclerView, "field 'chatRecyclerView'");
    view = finder.findRequiredView(source, R.id.etMsgC, "field 'etMsgC'");
    target.etMsgC = finder.castView(view, R.id.etMsgC, "field 'etMsgC'");
    view = finder.findRequiredView(source, R.id.btnSendMsgC, "field 'btnSendMsgC' and method 'onClick'");
    target.btnSendMsgC = finder.castView(view, R.id.btnSendMsgC, "field 'btnSendMsgC'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.llBottomC, "field 'llBottomC'");
    target.llBottomC = finder.castView(view, R.id.llBottomC, "field 'llBottomC'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.progressBarC = null;
    target.chatRecyclerView = null;
    target.etMsgC = null;
    target.btnSendMsgC = null;
    target.llBottomC = null;
  }
}
