/*
 * Static chat helpers that turn epoch-second timestamps into a local clock string, a zone-shifted
 * Date or a relative span. Each timestamp input is multiplied by 1000 first. The last helper
 * builds a styled Snackbar.
 */
package com.talsara.fluiido.chat;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.talsara.fluiido.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SCUtils {


    public static String formatTime(long timeInSeconds) {
        Calendar currentLocalTime = Calendar.getInstance();
        TimeZone tz = currentLocalTime.getTimeZone();
        // The hh:mma pattern gives 12-hour time with a marker, lowercased below, so 13:05 local
        // becomes "01:05pm".
        SimpleDateFormat date = new SimpleDateFormat("hh:mma");
        date.setTimeZone(tz);
        String localTime = date.format(new Date(timeInSeconds * 1000L));
        localTime = localTime.toLowerCase();
        return localTime;
    }

    public static Date toLocalTime(long timeStamp){
        //timeStamp is timestamp in UTC time zone
        Date localTime = null;
        try{
            Calendar cal = Calendar.getInstance();

            TimeZone tz = TimeZone.getDefault();
            cal.setTimeInMillis(timeStamp*1000);
            // The default zone's offset is added to the epoch value itself: at +05:30 the
            // milliseconds grow by 19,800,000. The Date then shows local wall-clock time only when
            // printed in UTC. Any exception returns null.
            cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));
            localTime = cal.getTime();
            return localTime;
        }catch(Exception e){
            return localTime;
        }
    }
    public static String getRelativeTime(long timeStamp){
        // Seconds are converted to milliseconds. A minimum resolution of one second allows outputs
        // like "5 seconds ago".
        return (DateUtils.getRelativeTimeSpanString(timeStamp*1000, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS)).toString();
    }

    //Snackbars
    public static Snackbar showSnackbar(Activity context, View view, String message) {
        // A null or empty message falls back to "there was an error.".
        Snackbar snackbar = Snackbar.make(view, message == null || message.equals("") ?
                "there was an error." : message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.snackbar_background));
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        // The Snackbar is returned unshown, so the caller must call show() on it.
        return snackbar;
    }
}
