/*
 * A RecyclerView adapter that lists listeners, each row showing a profile picture, a name and
 * availability. Rows alternate colours by position parity, and tapping a row opens
 * BrowseListnersActivity with that listener's id. ButterKnife fills the row holder's views. Small
 * helpers pick the colours and the availability text from the parity or the availability flag.
 */
package com.talsara.fluiido.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsara.fluiido.activities.BrowseListnersActivity;
import com.talsara.fluiido.network.Responces.MyListnerResponse;

import java.util.List;

import com.talsara.fluiido.R;

public class MyListnerAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<MyListnerResponse.DataEntity> dataList;

    public MyListnerAdapter(Context context, List<MyListnerResponse.DataEntity> dataList) {
        mContext = context;
        this.dataList = dataList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ListItemViewHolder instances.
        bindListItem((ListItemViewHolder) holder, position);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_listner, parent, false);
        return new ListItemViewHolder(v);
    }

    public void bindListItem(ListItemViewHolder holder, int pos) {
        final MyListnerResponse.DataEntity listner = dataList.get(pos);
        // Glide shows the notification drawable while loading and on error, loads a tenth-size
        // thumbnail first, then cross-fades to the centre-cropped image. RESULT caches the
        // transformed image on disk rather than the source.
        Glide.with(mContext)
                .load(listner.getProfileUrl())
                .error(R.drawable.notification)
                .placeholder(R.drawable.notification)
                .thumbnail(0.1f)
                .crossFade().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.imgMyListner);
        holder.tvMyClientName.setText(listner.getListnerName());
        holder.tvListnerAvail.setText(getAvailabilityText(listner.isAvail()));
        holder.tvListnerAvail.setTextColor(getAvailabilityColor(listner.isAvail()));
        // pos % 2 is 0 for even rows and 1 for odd ones. Row 4 gets a colorPrimary background with
        // a white name, and row 5 a white background with a black name.
        holder.llMyClient.setBackgroundColor(getBackgroundColor(pos % 2));
        holder.tvMyClientName.setTextColor(getNameColor(pos % 2));
        // A new listener is set on every bind and replaces the one left on a recycled row. It
        // captures the final entity, so a tap opens the listener shown now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, BrowseListnersActivity.class)
                        .putExtra("f_listner_id", listner.getListnerId()));
            }
        });
    }

    /**
     * Parity 0 gives white text to stand out on the primary-coloured background; any other value
     * gives black.
     */
    private int getNameColor(int i) {
        if (i == 0) {
            return mContext.getResources().getColor(android.R.color.white);
        } else {
            return mContext.getResources().getColor(android.R.color.black);
        }
    }

    private int getBackgroundColor(int i) {
        if (i == 0) {
            return mContext.getResources().getColor(R.color.colorPrimary);
        } else {
            return mContext.getResources().getColor(R.color.white);
        }
    }

    /**
     * Green and red pair with the "Available!" and "Unavailable!" text from getAvailabilityText.
     */
    private int getAvailabilityColor(boolean avail) {
        if (avail) {
            return mContext.getResources().getColor(R.color.green);
        } else {
            return mContext.getResources().getColor(R.color.red);
        }
    }

    private String getAvailabilityText(boolean avail) {
        if (avail) {
            return "Available!";
        } else {
            return "Unavailable!";
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tvMyClientName)
        TextView tvMyClientName;
        @Bind(R.id.tvListnerAvail)
        TextView tvListnerAvail;
        @Bind(R.id.imgMyListner)
        ImageView imgMyListner;
        @Bind(R.id.llMyClient)
        LinearLayout llMyClient;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            // Fills the @Bind fields from itemView. Without this they stay null and bindListItem
            // would throw.
            ButterKnife.bind(this, itemView);
        }
    }
}
