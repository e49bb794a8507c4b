/*
 * Shows chat messages in a RecyclerView as one item_message row per list entry. Each row's message
 * username is checked against the id saved under f_Userid in the f_user_details preferences. A
 * match is labelled "You" and right-aligned in the own bubble; any other message gets the
 * constructor's user name and is left-aligned. Whoever changes the list must notify the adapter
 * afterwards.
 */
package com.talsara.fluiido.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsara.fluiido.R;
import com.talsara.fluiido.utils.PreferenceHelper;

import java.util.ArrayList;

public class MainAdapter extends RecyclerView.Adapter {
    private PreferenceHelper preferenceHelper;

    private boolean highlighted = false;
    private boolean enabled = true;
    /**
     * Kept as the reference passed in, not copied, so entries the caller appends show up once the
     * adapter is notified.
     */
    private ArrayList<Message> messages;
    private Context mContext;
    private String userName;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a MyViewHolder for every view type.
        bindMessageViewHolder((MyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    public MainAdapter(Context mContext, ArrayList<Message> messages, String user_name) {
        this.messages = messages;
        this.mContext = mContext;
        this.userName = user_name;
        preferenceHelper = new PreferenceHelper(this.mContext, "f_user_details");

    }

    public MyViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        // With no parent passed, the layout_ attributes on item_message's root element are not
        // applied.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message, null);
        return new MyViewHolder(itemView);
    }

    public void bindMessageViewHolder(MyViewHolder holder, int position) {

        Message message = messages.get(position);
        // Timestamps are epoch seconds. For example, formatTime gives "03:15pm" and
        // getRelativeTime gives "5 minutes ago".
        String messageTime = SCUtils.formatTime(message.getTimestamp());
        String timestamp= SCUtils.getRelativeTime(message.getTimestamp());

        // Every row not matching the stored id gets this one label, whatever that message's own
        // username is.
        String username = this.userName;
        if (message.getUsername().equalsIgnoreCase(preferenceHelper.getString("f_Userid",""))) {
            alignMessage(holder, false);
            username = "You";
        } else {
            alignMessage(holder, true);
        }

        // Only the name and text are HTML-encoded, so markup typed into a message shows as literal
        // characters. The two time strings go in raw. String.valueOf turns a null name or text
        // into "null".
        holder.messageText.setText(Html.fromHtml("<b><font color=\"#403835\">" + TextUtils.htmlEncode(String.valueOf(username)) + ": </font></b> " + TextUtils.htmlEncode(String.valueOf(message.getMessage())) + " <br /> <font color=\"#999999\">"
                +timestamp+"</font> <font color=\"#999999\">" + messageTime + "</font>"));
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows instead of failing.
        return (messages != null) ? messages.size() : 0;
    }

    public void scrollToBottom() {
        // This only announces an insert at the last index and does not itself scroll. Call it
        // after appending the new message.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setHighlighted(boolean val) {
        highlighted = val;
    }

    public void setEnabled(boolean val) {
        enabled = val;
    }

    /**
     * Runs on every bind because rows are recycled. Each branch resets both gravities and clears
     * the opposite parent rule (addRule with 0), so a reused row does not keep its old side. The
     * casts need bubble and message_text inside a LinearLayout and container inside a
     * RelativeLayout; any other parent throws ClassCastException.
     */
    private void alignMessage(MyViewHolder holder, boolean alignLeft) {
        if (!alignLeft) {
            LinearLayout.LayoutParams bubbleParams = (LinearLayout.LayoutParams)
                    holder.bubble.getLayoutParams();
            bubbleParams.gravity = Gravity.RIGHT;
            holder.bubble.setLayoutParams(bubbleParams);

            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.container.setLayoutParams(containerParams);
            if (holder.messageText != null) {
                holder.bubble.setBackgroundResource(R.drawable.bubble_own);
                LinearLayout.LayoutParams textParams =
                        (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
                textParams.gravity = Gravity.RIGHT;
                holder.messageText.setLayoutParams(textParams);
            } else {
                holder.bubble.setBackgroundResource(android.R.color.transparent);
            }
        } else {
            LinearLayout.LayoutParams bubbleParams = (LinearLayout.LayoutParams)
                    holder.bubble.getLayoutParams();
            bubbleParams.gravity = Gravity.LEFT;
            holder.bubble.setLayoutParams(bubbleParams);

            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.container.setLayoutParams(containerParams);
            if (holder.messageText != null) {
                holder.bubble.setBackgroundResource(R.drawable.bubble_other);
                LinearLayout.LayoutParams textParams =
                        (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
                textParams.gravity = Gravity.LEFT;
                holder.messageText.setLayoutParams(textParams);
            } else {
                holder.bubble.setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView messageText;

        public LinearLayout container, bubble;

        public MyViewHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.message_text);
            container = (LinearLayout) view.findViewById(R.id.container);
            bubble = (LinearLayout) view.findViewById(R.id.bubble);
        }
    }

}
