/*
 * Shows a RecyclerView list of chat users and tracks a multi-selection over it. Each row is filled
 * from the ChatUser at its position: name, last message, relative time of the last message and an
 * unread badge. The selection lives in a SparseBooleanArray keyed by adapter position.
 * toggleSelection and clearSelection change it and ask RecyclerView to rebind, and bindListItem
 * shows it through the row's selected state.
 */
package com.talsara.fluiido.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsara.fluiido.R;
import com.talsara.fluiido.chat.ChatUser;
import com.talsara.fluiido.chat.SCUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter {

    /**
     * Holds only selected positions, each as a true key. A deselected position is deleted, not set
     * to false, so the array's size equals the selection count.
     */
    private SparseBooleanArray selectedItems;
    private Context mContext;
    private ArrayList<ChatUser> chatUsers;

    public ChatListAdapter(Context context, ArrayList<ChatUser> chatUsers) {
        mContext = context;
        this.chatUsers = chatUsers;
        selectedItems = new SparseBooleanArray();
    }

    /**
     * Removes the entry from the list passed to the constructor and animates only that row. The
     * position must be in range, or ArrayList.remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        chatUsers.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ListItemViewHolder instances.
        bindListItem((ListItemViewHolder) holder, position);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_list, parent, false);
        return new ListItemViewHolder(v);
    }

    public void bindListItem(ListItemViewHolder holder, int pos) {
        ChatUser chatUser = chatUsers.get(pos);
        holder.userName.setText(chatUser.getuName());
        holder.lastMessage.setText(chatUser.getLastMsg());
        // The stored timestamp is a string that must parse as a long; otherwise parseLong throws
        // NumberFormatException and the row fails to bind.
        holder.lastMessageTime.setText(SCUtils.getRelativeTime(Long.parseLong(chatUser.getLastMsgTimeStamp())));
        holder.unreadCount.setText(chatUser.getUnreadmsg());
        holder.unreadCount.setVisibility(getUnreadVisibility(chatUser.getUnreadmsg()));
        // Positions missing from selectedItems default to not selected.
        holder.itemView.setSelected(selectedItems.get(pos, false));
        holder.itemView.setBackgroundResource(R.drawable.chat_row_background);
    }

    private int getUnreadVisibility(String unreadmsg) {
        // The badge is hidden for a null, empty or "0" count and shown for anything else.
        if (TextUtils.isEmpty(unreadmsg) || unreadmsg.equalsIgnoreCase("0")) {
            return View.GONE;
        } else {
            return View.VISIBLE;
        }
    }

    @Override
    public int getItemCount() {
        return chatUsers.size();
    }

    /**
     * For example, toggling position 3 once adds key 3, and toggling it again deletes it.
     * notifyItemChanged rebinds only that row so setSelected shows the new state.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void clearSelection() {
        selectedItems.clear();
        // Rebinds every row, because any number of rows may have been selected.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Keys come out in ascending order because SparseBooleanArray keeps them sorted, so selecting
     * 5 then 2 yields [2, 5].
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        TextView userName, lastMessage, lastMessageTime, unreadCount;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.tv_chat_user_name);
            lastMessage = (TextView) itemView.findViewById(R.id.tv_chat_last_message);
            lastMessageTime = (TextView) itemView.findViewById(R.id.tv_chat_time);
            unreadCount = (TextView) itemView.findViewById(R.id.tv_chat_unread_count);
            // Marks the row view as clickable; no click listener is set on it here.
            itemView.setClickable(true);
        }
    }
}
