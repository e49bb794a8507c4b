/*
 * Checks whether the app is in the foreground, and builds and posts chat notifications.
 * showNotification wraps the caller's intent in a PendingIntent and passes it, with a raw sound
 * resource, to buildAndNotify. buildAndNotify builds a notification only for MESSAGE requests and
 * posts it under one fixed id. isAppInBackground is static and needs only a Context; the instance
 * methods use the Context held since construction.
 */
package com.talsara.fluiido.utils.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.talsara.fluiido.R;

import java.util.List;

public class NotificationUtils {

    private static String TAG = NotificationUtils.class.getSimpleName();
    private Context mContext;

    public NotificationUtils( Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns true unless the app is found in the foreground. Above KITKAT_WATCH it scans running
     * processes and clears the flag when a process of foreground importance lists this package.
     * Older releases compare the top activity of the single most recent task with the package
     * name.
     */
    static boolean isAppInBackground( Context context ) {
        boolean isInBackground;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            isInBackground = true;
            List<ActivityManager.RunningAppProcessInfo> taskInfo = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : taskInfo) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    String[] activeProcesses = processInfo.pkgList;
                    for (String activeProcess : activeProcesses) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            isInBackground = !componentInfo.getPackageName().equals(context.getPackageName());
        }
        return isInBackground;
    }

    /**
     * Removes every notification this app has posted, including the one under id 100.
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Showing notification with text and image
     * */
    public void showNotification( String title, String userId, String message, Intent intent, FlagRequest request ) {
        //If notification is related to other users then proceed.
        if (!TextUtils.isEmpty(userId)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 and FLAG_CANCEL_CURRENT cancel any earlier matching PendingIntent, so
            // tapping opens the newest intent with its extras.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder( mContext );
            // Raw resource named "notification" in this package; the notification plays it.
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/raw/notification");

            buildAndNotify(builder, R.mipmap.ic_launcher, title, message, resultPendingIntent, alarmSound, request);
        }
    }

    private void buildAndNotify( NotificationCompat.Builder builder, int drawableId, String title, String message, PendingIntent pendingIntent, Uri alarmSound, FlagRequest request ) {

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        Notification notification = null;
        // REQUEST and CALL leave notification null, so nothing is posted for them; a null request
        // throws NullPointerException at the switch.
        switch (request) {
            case MESSAGE:
                bigTextStyle.bigText( message );
                // The vibrate pattern starts after 0 ms, then alternates 100 on, 200 off, 300 on,
                // 400 off; auto-cancel removes the notification when it is tapped.
                notification = builder.setSmallIcon( drawableId )
                        .setTicker("Message from " + title)
                        .setPriority( NotificationCompat.PRIORITY_DEFAULT )
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentIntent(pendingIntent)
                        .setSound(alarmSound)
                        .setVibrate(new long[]{0, 100, 200, 300, 400})
                        .setStyle(bigTextStyle)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon( BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification) )
                        .setContentText( message )
                        .build();
                break;

            case REQUEST:
                break;

            case CALL:

                break;
        }

        if (notification != null) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id means each new message replaces the previous notification instead of
            // stacking.
            notificationManager.notify(100, notification);
        }
    }

    void playNotificationSound() {
        try {
            // Same raw resource the notification uses; any exception while loading or playing it
            // is caught and printed, so the caller never fails.
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
