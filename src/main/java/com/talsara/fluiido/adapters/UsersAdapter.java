/*
 * Shows listener profiles in a RecyclerView, filling each row from a UsersResponse.DataEntity and
 * wiring its buttons. The schedule button fetches timeslots over Retrofit and shows them in a
 * full-screen dialog. The toggle streams the profile's audio preview, the call button posts a
 * CallRequestCallback on the default EventBus, and the mail button opens ChatActivity. One
 * MediaPlayer serves all rows, with playingHolder recording whose controls it drives, so each
 * button first stops any running preview through resetPlayback. The rating bar's height is
 * measured once and reused as the review list's bottom margin in rows bound after that.
 */
package com.talsara.fluiido.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsara.fluiido.R;
import com.talsara.fluiido.activities.ChatActivity;
import com.talsara.fluiido.callbacks.CallRequestCallback;
import com.talsara.fluiido.customViews.CustomTextView;
import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.ApiInterface;
import com.talsara.fluiido.network.Responces.ScheduleResponse;
import com.talsara.fluiido.network.Responces.UsersResponse;
import com.talsara.fluiido.utils.Progress;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UsersAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * The caller's list, read by position in bindItem. getItemCount treats a null list as empty,
     * so no bind runs then.
     */
    private final List<UsersResponse.DataEntity> dataList;
    /**
     * Progress dialog of the latest schedule request. Each loadSchedule call replaces it with a
     * new one.
     */
    private Progress progressDialog;
    /**
     * layoutMeasuredCount counts finished rating-bar measurements. While it is 0, each bind
     * registers a layout listener; once it is positive, bottomMargin holds the measured height in
     * pixels.
     */
    int layoutMeasuredCount, bottomMargin, ratingHeight;
    /**
     * One player shared by all rows. It is null when nothing is prepared or playing, which
     * resetPlayback and stopAudio test.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Row whose toggle changed last. resetPlayback restores this row's toggle and progress bar.
     */
    private ViewHolder playingHolder;
    /**
     * Overwritten on each bind with that row's call rate. The call button reads the rate from its
     * own item instead.
     */
    private String callPrice;
    /**
     * Set by a toggle change just before startAudio, which reads it through prepareAudioPlayer.
     */
    private String audioUrl = null;
    /**
     * Parsed from the schedule response. A value of 1 shows the general availability panel; any
     * other number shows the per-day slots.
     */
    private int scheduleStatus;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder here comes from inflateViewHolder, so the cast to ViewHolder holds.
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public UsersAdapter(Context context, List<UsersResponse.DataEntity> items) {
        layoutMeasuredCount = bottomMargin = 0;
        this.context = context;
        this.dataList = items;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_listner, null);
        return new ViewHolder(view);
    }

    /**
     * Fills one row. It runs on every bind, including when a recycled holder gets a new item, so
     * each listener set here replaces the one from the row's previous item.
     */
    public void bindItem(final ViewHolder holder, int position) {
        final UsersResponse.DataEntity item = dataList.get(position);
        holder.tvListnerName.setText(item.getUserName());
        holder.tvListnerAbout.setText(item.getAbout());
        holder.tvListnerAbout.setMovementMethod(new ScrollingMovementMethod());
        // The count is turned into text because parseMaxLines compares strings. 0 reviews gives 12
        // lines for the about text; any other count gives 4.
        holder.tvListnerAbout.setMaxLines(parseMaxLines(String.valueOf(item.getReviews().size())));
        holder.ratingListner.setFocusable(false);
        holder.ratingListner.setIndicator(true);
        holder.ratingListner.setRating((float) item.getAvgRating());
        holder.tvListnerRateCount.setText("(" + item.getTotalCount() + ")");
        // The placeholder shows while loading and on error. The rounded-corner transform uses
        // radius 5 and margin 5 with Glide's shared bitmap pool.
        Glide.with(context)
                .load(item.getProfilePic())
                .error(R.mipmap.ic_listner_placeholder)
                .placeholder(R.mipmap.ic_listner_placeholder)
                .thumbnail(0.1f)
                .crossFade()
                .fitCenter()
                .bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 5, 5))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.imgListner);
        callPrice = item.getCallRate();
        holder.tvCallPrice.setText("Call for only $" + callPrice + "! ");
        // The call button is enabled only when the listener is available; color and text follow
        // the same flag.
        holder.tvCallNow.setEnabled(item.isAvail());
        holder.tvAvailablity.setText(availabilityText(item.isAvail()));
        holder.tvReviews.setText("REVIEWS (" + item.getReviews().size() + ")");
        holder.tvAvailablity.setTextColor(availabilityColor(item.isAvail()));
        // The balance is treated as seconds and shown as minutes with two decimals: "90" gives 90
        // / 60 = 1.50 Minutes. getBalance must parse as a float, or this throws
        // NumberFormatException.
        holder.tvCredits.setText(String.format("%.2f", Float.parseFloat(item.getBalance()) / 60.0f) + " Minutes");
        // A balance of exactly "0" hides the credits block and shows the rates block. Any other
        // text does the reverse, so the two never show together.
        holder.llCredits.setVisibility(creditsVisibility(item.getBalance()));
        holder.llRates.setVisibility(ratesVisibility(item.getBalance()));
        // The reviews header and list hide when the count is 0, reusing the same text test.
        holder.tvReviews.setVisibility(creditsVisibility(String.valueOf(item.getReviews().size())));
        holder.listReviews.setVisibility(creditsVisibility(String.valueOf(item.getReviews().size())));
        holder.listReviews.setAdapter(createReviewAdapter(item.getReviews()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Measure the rating bar once to offset the review list below it
        if (layoutMeasuredCount == 0) {
            holder.ratingListner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    holder.ratingListner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ratingHeight = holder.ratingListner.getHeight();
                    // The measured height is already in pixels. The listener removes itself, so
                    // each registration fires once.
                    bottomMargin = ratingHeight;
                    layoutMeasuredCount++;
                }
            });
        }
        // Rows bound before the first measurement keep their layout params. After it, the bottom
        // margin is the rating height plus 50 px, so a 40 px height gives 90.
        if (layoutMeasuredCount > 0) {
            params.setMargins(0, 0, 0, bottomMargin + 50);
            holder.listReviews.setLayoutParams(params);
        }
        // The listeners below capture this bind's item and holder, so a click acts on the item
        // last bound to the row.
        holder.imgSchedule.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadSchedule(item.getId());
            }
        });
        // Unchecked starts playback, checked stops it
        holder.tglPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A preview still playing on another row is stopped and its controls restored
                // first. audioUrl must be set before startAudio reads it. playingHolder is
                // recorded so that resetPlayback can restore this row's controls.
                resetPlayback();
                audioUrl = item.getAudioLink();
                if (isChecked) {
                    stopAudio();
                } else {
                    startAudio(holder.tglPlay, holder.progressBarAudio);
                }
                playingHolder = holder;
            }
        });
        holder.tvCallNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPlayback();
                // Handlers on the default EventBus receive the item's id, name, rate, user id,
                // picture and balance.
                EventBus.getDefault().post(new CallRequestCallback(item.getId(), item.getUserName(), item.getCallRate(), item.getUserId(), item.getProfilePic(), item.getBalance()));
            }
        });
        holder.imgMail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any running preview stops before the chat screen opens.
                resetPlayback();
                context.startActivity(new Intent(context, ChatActivity.class)
                        .putExtra("f_listner_id", item.getId())
                        .putExtra("f_listner_name", item.getUserName()));
            }
        });
    }

    private int parseMaxLines(String reviewCount) {
        return reviewCount.equalsIgnoreCase("0") ? 12 : 4;
    }

    private ListAdapter createReviewAdapter(List<String> reviews) {
        // Both branches use the same row layout. An empty review list gets a fresh empty list in
        // its place.
        if (reviews.size() > 0) {
            return new ArrayAdapter(context, R.layout.item_textview, R.id.tv_review_item, reviews);
        }
        return new ArrayAdapter(context, R.layout.item_textview, R.id.tv_review_item, new ArrayList());
    }

    private void loadSchedule(String listnerId) {
        // Opens a progress dialog, then queues the timeslot request. onResponse and onFailure both
        // close that dialog before doing anything else.
        progressDialog = new Progress(context);
        progressDialog.createDialog(false);
        progressDialog.setMessage("Getting schedule...");
        progressDialog.showDialog();
        ApiClient.getClient().create(ApiInterface.class)
                .listnerTimeslot(listnerId)
                .enqueue(new Callback<ScheduleResponse>() {
                    // Each day defaults to "--" and keeps it when the server sends an empty string
                    // for that day.
                    private String scheduleSlot1 = "--";
                    private String scheduleSlot2 = "--";
                    private String scheduleSlot3 = "--";
                    private String scheduleSlot4 = "--";
                    private String scheduleSlot5 = "--";
                    private String scheduleSlot6 = "--";
                    private String scheduleSlot7 = "--";
                    private String timezone;
                    private Dialog dialog;

                    @Override
                    public void onResponse(final Call<ScheduleResponse> call, final Response<ScheduleResponse> response) {
                        progressDialog.dismissDialog();
                        final ScheduleResponse scheduleData = response.body();
                        // Only a 200 whose error flag is false opens the dialog. A 200 with error
                        // set shows the server message, and any other code shows a generic
                        // message.
                        if (response.code() == 200) {
                            if (!scheduleData.isError()) {
                                timezone = scheduleData.getTimezone();
                                // getStaticAvail must be numeric text, or parseInt throws.
                                scheduleStatus = Integer.parseInt(scheduleData.getStaticAvail());
                                dialog = new Dialog(context, R.style.my_full_screen_dialog);
                                // Must be requested before setContentView.
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dailog_schedule);
                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(true);
                                if (scheduleStatus == 1) {
                                    dialog.findViewById(R.id.available_schedules).setVisibility(View.VISIBLE);
                                    dialog.findViewById(R.id.rl_schedules).setVisibility(View.GONE);
                                    dialog.findViewById(R.id.img_clock).setVisibility(View.VISIBLE);
                                } else {
                                    final ScheduleResponse.DataEntity dataEntity = scheduleData.getData();
                                    if (!dataEntity.getMon().isEmpty()) {
                                        // Ranges become readable lines: "09:00-12:00,14:00-18:00"
                                        // shows as "09:00 to 12:00" and "14:00 to 18:00" on two
                                        // lines.
                                        scheduleSlot1 = dataEntity.getMon().replace("-", " to ").replace(",", "\n");
                                    }
                                    if (!dataEntity.getTue().isEmpty()) {
                                        scheduleSlot2 = dataEntity.getTue().replace("-", " to ").replace(",", "\n");
                                    }
                                    if (!dataEntity.getWed().isEmpty()) {
                                        scheduleSlot3 = dataEntity.getWed().replace("-", " to ").replace(",", "\n");
                                    }
                                    if (!dataEntity.getThu().isEmpty()) {
                                        scheduleSlot4 = dataEntity.getThu().replace("-", " to ").replace(",", "\n");
                                    }
                                    if (!dataEntity.getFri().isEmpty()) {
                                        scheduleSlot5 = dataEntity.getFri().replace("-", " to ").replace(",", "\n");
                                    }
                                    if (!dataEntity.getSat().isEmpty()) {
                                        scheduleSlot6 = dataEntity.getSat().replace("-", " to ").replace(",", "\n");
                                    }
                                    if (!dataEntity.getSun().isEmpty()) {
                                        scheduleSlot7 = dataEntity.getSun().replace("-", " to ").replace(",", "\n");
                                    }
                                    ((TextView) dialog.findViewById(R.id.tv_mon)).setText(scheduleSlot1);
                                    ((TextView) dialog.findViewById(R.id.tv_tue)).setText(scheduleSlot2);
                                    ((TextView) dialog.findViewById(R.id.tv_wed)).setText(scheduleSlot3);
                                    ((TextView) dialog.findViewById(R.id.tv_thu)).setText(scheduleSlot4);
                                    ((TextView) dialog.findViewById(R.id.tv_fri)).setText(scheduleSlot5);
                                    ((TextView) dialog.findViewById(R.id.tv_sat)).setText(scheduleSlot6);
                                    ((TextView) dialog.findViewById(R.id.tv_sun)).setText(scheduleSlot7);
                                }
                                ((TextView) dialog.findViewById(R.id.tv_timezone)).setText(String.format("Timezone: %s", timezone));
                                // The close button, the back key and taps outside all dismiss the
                                // dialog.
                                dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                                // Returning here keeps the toasts below for the failing cases
                                // only.
                                return;
                            }
                            Toast.makeText(context, scheduleData.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(context, "Unexpected Error,Please Contact Customer Care.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<ScheduleResponse> call, Throwable e) {
                        // On network or parsing failure, the progress dialog closes and the
                        // throwable's message is shown.
                        progressDialog.dismissDialog();
                        Toast.makeText(context, "Failure : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The check is on text, so only "0" hides.
     */
    private int creditsVisibility(String balance) {
        return balance.equalsIgnoreCase("0") ? View.GONE : View.VISIBLE;
    }

    private int ratesVisibility(String balance) {
        // The reverse of creditsVisibility: visible only when the balance text is exactly "0".
        return balance.equalsIgnoreCase("0") ? View.VISIBLE : View.GONE;
    }

    private int availabilityColor(boolean status) {
        if (status) {
            return context.getResources().getColor(R.color.color_green);
        }
        return context.getResources().getColor(R.color.color_red);
    }

    private String availabilityText(boolean status) {
        return status ? "I'm Available!" : "I'm not Available!";
    }

    /**
     * The toggle hides and the progress bar shows while prepareAsync runs; onPrepared swaps them
     * back and starts playback. Completion and error both release the player, clear mediaPlayer
     * and set the toggle checked, which is its stopped state.
     */
    private void startAudio(final ToggleButton toggleButton, final ProgressBar progressBar) {
        prepareAudioPlayer();
        // The address could not be set: the toggle goes back to stopped.
        if (mediaPlayer == null) {
            toggleButton.setChecked(true);
            return;
        }
        mediaPlayer.prepareAsync();
        toggleButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                toggleButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.release();
                mediaPlayer = null;
                toggleButton.setChecked(true);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(context, "Error Occurred, Please try again.", Toast.LENGTH_SHORT).show();
                mp.stop();
                mp.release();
                mediaPlayer = null;
                toggleButton.setChecked(true);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
    }

    public void resetPlayback() {
        // The previous row's controls are restored only when a player exists. setChecked(true) can
        // fire that row's listener, whose resetPlayback and stopAudio then find mediaPlayer
        // already null.
        if (mediaPlayer != null) {
            stopAudio();
            playingHolder.tglPlay.setVisibility(View.VISIBLE);
            playingHolder.progressBarAudio.setVisibility(View.GONE);
            playingHolder.tglPlay.setChecked(true);
        }
    }

    private void stopAudio() {
        // Does nothing when no player exists, so callers need no check of their own.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void prepareAudioPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioUrl);
        } catch (IOException e) {
            Toast.makeText(context, "Somethings wrong with Player", Toast.LENGTH_SHORT).show();
            // If setDataSource throws IOException, the new player is released and mediaPlayer is
            // left null, which startAudio tests.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Holds one row's views. Its fields are package-private so the ViewBinder in this package can
     * assign and clear them.
     */
    static class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Bind(R.id.list_reviews)
        ListView listReviews;
        @Bind(R.id.tgl_listner_play)
        ToggleButton tglPlay;
        @Bind(R.id.tv_listner_available_time)
        CustomTextView tvAvailablity;
        @Bind(R.id.tv_listner_call_min)
        CustomTextView tvCallMin;
        @Bind(R.id.tv_listner_call_price)
        CustomTextView tvCallPrice;
        @Bind(R.id.tvCallNow)
        CustomTextView tvCallNow;
        @Bind(R.id.tv_listner_name)
        TextView tvListnerName;
        @Bind(R.id.tv_listner_about)
        TextView tvListnerAbout;
        @Bind(R.id.tv_listner_rate_count)
        TextView tvListnerRateCount;
        @Bind(R.id.tv_reviews)
        TextView tvReviews;
        @Bind(R.id.tv_listner_rate_time)
        TextView tvCredits;
        @Bind(R.id.img_listner)
        ImageView imgListner;
        @Bind(R.id.img_schedule)
        ImageView imgSchedule;
        @Bind(R.id.img_mail)
        ImageView imgMail;
        @Bind(R.id.rating_listner)
        SimpleRatingBar ratingListner;
        @Bind(R.id.ll_credits)
        LinearLayout llCredits;
        @Bind(R.id.ll_listner_credits)
        LinearLayout llRates;
        @Bind(R.id.progress_bar_listner)
        ProgressBar progressBarAudio;
        @Bind(R.id.rl_call_now)
        RelativeLayout rlCall;

        ViewHolder(View itemView) {
            super(itemView);
            // Fills every @Bind field from itemView. A missing id throws here, while
            // onCreateViewHolder runs.
            ButterKnife.bind(this, itemView);
        }
    }
}
