package com.talsara.fluiido.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.talsara.fluiido.R;

public class ChatListFragment$$ViewBinder<T extends ChatListFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view = (View) finder.findRequiredView(source, R.id.recyclerView_chat_heads, "field 'recyclerViewChatHeads'");
        target.recyclerViewChatHeads = (RecyclerView) finder.castView(view, R.id.recyclerView_chat_heads, "field 'recyclerViewChatHeads'");
    }

    @Override
    public void unbind(T target) {
        target.recyclerViewChatHeads = null;
    }
}
