/*
 * Robolectric tests that call MyFirebaseMessagingService.onMessageReceived with RemoteMessage
 * objects and call MyFirebaseInstanceIDService.onTokenRefresh directly. After each call they check
 * the unread mark, the notification with id 100 and the intent it opens, keys in the
 * f_user_details preferences, a local f_pushNotification broadcast, and the token posted on
 * EventBus. Data pushes go through receive(), which wraps a JSON payload under "data" and then
 * idles the main looper so that anything the service posted there has run before the asserts.
 * Whether a chat message notifies, and whether it marks unread, depends on the f_chatapp
 * preference and on how important the app's process is reported to be.
 */
package com.talsara.fluiido.utils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.talsara.fluiido.R;
import com.talsara.fluiido.activities.ChatActivity;
import com.talsara.fluiido.activities.MainActivity;
import com.talsara.fluiido.callbacks.FcmIdCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the code under test uses; the tests read and write f_unread_msg,
     * f_chatapp and f_fcm_id in it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("f_user_details", Context.MODE_PRIVATE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * JUnit makes a new instance for each test, so tokens starts empty in every test.
     */
    private final List<String> tokens = new ArrayList<>();

    /**
     * This subscriber is registered on EventBus only during refreshedTokenIsStoredAndPosted, and
     * collects every token posted there.
     */
    @Subscribe
    public void onEvent(FcmIdCallback callback) {
        tokens.add(callback.getFcmId());
    }

    @Test
    public void chatMessageMarksUnreadAndShowsNotificationThatOpensTheChat() {
        // A running MainActivity is needed so that the unread view exists to check.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        receive("message");
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_unread_chats).getVisibility());
        assertTrue(prefs.getBoolean("f_unread_msg", false));

        // The chat notification is expected under id 100. Its title and text come from the
        // payload's user_name and message.
        Notification notification = shadowOf(notifications).getNotification(100);
        assertEquals("Anna", shadowOf(notification).getContentTitle());
        assertEquals("Are you free today?", shadowOf(notification).getContentText());
        // getSavedIntent returns the intent the PendingIntent wraps. Its extras must carry the
        // payload's id "1" and user_name "Anna".
        Intent chat = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("f_listner_id"));
        assertEquals("Anna", chat.getStringExtra("f_listner_name"));
    }

    @Test
    public void chatMessageIsQuietWhileChatIsOpenOrForOtherFlagsAndNotMarkedInBackground() {
        // A "request" push and then a "message" push while f_chatapp is true must both leave no
        // notification 100 and no unread mark.
        receive("request");
        prefs.edit().putBoolean("f_chatapp", true).commit();
        receive("message");
        assertNull(shadowOf(notifications).getNotification(100));
        assertFalse(prefs.getBoolean("f_unread_msg", false));

        // Reporting the app's only process at IMPORTANCE_SERVICE means the app is not in the
        // foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // f_chatapp is still true here, yet the message now notifies. The unread flag stays false,
        // so in the background a message is shown but not marked.
        receive("message");
        assertEquals("Anna", shadowOf(shadowOf(notifications).getNotification(100)).getContentTitle());
        assertFalse(prefs.getBoolean("f_unread_msg", false));
    }

    @Test
    public void notificationPayloadIsBroadcastInTheApp() {
        final List<String> received = new ArrayList<>();
        // The receiver listens through LocalBroadcastManager for the action f_pushNotification and
        // keeps each "message" extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("f_pushNotification"));
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("portal", null, "Your call is confirmed"));
        // LocalBroadcastManager delivers queued broadcasts on the main looper, so idle() lets the
        // receiver run before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Your call is confirmed"), received);
    }

    @Test
    public void refreshedTokenIsStoredAndPosted() {
        // Unregistering in finally keeps this instance off the default bus even if onTokenRefresh
        // throws, since that bus is shared by every test.
        EventBus.getDefault().register(this);
        try {
            Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs.getString("f_fcm_id", null));
        // Exactly one post, carrying the same token that was stored.
        assertEquals(Collections.singletonList(token), tokens);
    }

    /** A data push from the portal: the payload as a JSON text under the key "data". */
    private static void receive(String flag) {
        // The flag is inserted into the JSON as is. The id "1" and the name "Anna" are what the
        // chat extras and the notification title are checked against.
        String payload = "{\"payload\":{\"user_name\":\"Anna\",\"id\":\"1\",\"flag\":\"" + flag
                + "\",\"message\":\"Are you free today?\"}}";
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("portal", Collections.singletonMap("data", payload), null));
        // idle() runs what the service posted to the main thread, such as the unread mark, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
