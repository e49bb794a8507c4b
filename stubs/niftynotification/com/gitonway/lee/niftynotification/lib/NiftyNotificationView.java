// Stand-in for the NiftyNotification library: a notice (icon and text, coloured by its
// Configuration) put at the top of the activity's container view for the animation plus display
// time, then removed; it appears and goes without animation. A newer notice in the same container
// replaces the one showing. It takes clicks when given a listener.
package com.gitonway.lee.niftynotification.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NiftyNotificationView {
    private static final String TAG = "niftyNotification";
    private final Activity activity;
    private final CharSequence text;
    private final int containerId;
    private final Configuration configuration;
    private int iconId;
    private View.OnClickListener onClickListener;

    private NiftyNotificationView(Activity activity, CharSequence text, int containerId, Configuration configuration) {
        this.activity = activity;
        this.text = text;
        this.containerId = containerId;
        this.configuration = configuration;
    }

    public static NiftyNotificationView build(Activity activity, CharSequence text, Effects effect, int containerId, Configuration configuration) {
        // The effect argument is ignored here; the library uses it to pick the notice's animation.
        return new NiftyNotificationView(activity, text, containerId, configuration);
    }

    public NiftyNotificationView setIcon(int drawableId) {
        this.iconId = drawableId;
        return this;
    }

    public NiftyNotificationView setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    /** Does nothing when the activity has no ViewGroup with the container id. */
    public void show() {
        View found = activity.findViewById(containerId);
        if (!(found instanceof ViewGroup)) {
            return;
        }
        final ViewGroup container = (ViewGroup) found;
        View previous = container.findViewWithTag(TAG);
        if (previous != null) {
            container.removeView(previous);
        }
        float density = activity.getResources().getDisplayMetrics().density;
        int height = (int) (configuration.viewHeight * density);
        int padding = (int) (configuration.textPadding * density);

        final LinearLayout notice = new LinearLayout(activity);
        notice.setTag(TAG);
        notice.setOrientation(LinearLayout.HORIZONTAL);
        notice.setBackgroundColor(Color.parseColor(configuration.backgroundColor));

        if (iconId != 0) {
            ImageView icon = new ImageView(activity);
            icon.setBackgroundColor(Color.parseColor(configuration.iconBackgroundColor));
            icon.setImageResource(iconId);
            notice.addView(icon, new LinearLayout.LayoutParams(height, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        TextView message = new TextView(activity);
        message.setText(text);
        message.setTextColor(Color.parseColor(configuration.textColor));
        message.setPadding(padding, padding, padding, padding);
        message.setMaxLines(configuration.textLines);
        message.setGravity(configuration.textGravity);
        notice.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        if (onClickListener != null) {
            notice.setOnClickListener(onClickListener);
        }

        container.addView(notice, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(notice);
            }
        }, configuration.animDuration + configuration.displayDuration);
    }
}
