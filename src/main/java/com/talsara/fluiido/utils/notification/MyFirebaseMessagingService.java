/*
 * Receives Firebase Cloud Messaging messages and routes their two possible parts separately. A
 * notification body is rebroadcast locally with a sound, but only while the app is in the
 * foreground. A data part is parsed as JSON. Chat messages in it become an unread flag, an event
 * bus post and a system notification that opens ChatActivity with the sender's name and id.
 * Parsing and lookup failures are caught and logged, so a malformed message is dropped without
 * crashing the service.
 */
package com.talsara.fluiido.utils.notification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.talsara.fluiido.activities.ChatActivity;
import com.talsara.fluiido.callbacks.UnReadMsgCallback;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived( RemoteMessage remoteMessage ) {

        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            // A message carrying both a notification and a data part goes through both branches.
            broadcastNotification( remoteMessage.getNotification().getBody() );
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // handleDataPayload expects this object to hold a data object with a payload
                // inside; parse errors land in the catch below and are logged.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataPayload( json );
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void broadcastNotification( String message ) {
        // In the background nothing is sent or played here; receivers listen for the
        // f_pushNotification action and read the message extra.
        if (!NotificationUtils.isAppInBackground( getApplicationContext() )) {
            //App is in foreground.
            Intent pushNotification = new Intent("f_pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // Play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }

    private void handleDataPayload( JSONObject json ) {

        try {
            // getJSONObject and getString throw JSONException when a key is missing, so a payload
            // lacking user_name, id or flag is logged and dropped.
            JSONObject data = json.getJSONObject("data");
            JSONObject payload = data.getJSONObject("payload");

            String userName = payload.getString("user_name");
            String userId = payload.getString("id");
            String flag = payload.getString("flag");

            // The flag is matched case-insensitively, so MESSAGE also counts; any other flag value
            // does nothing.
            if (flag.equalsIgnoreCase("message")) {

                String message = payload.getString("message");

                if (!NotificationUtils.isAppInBackground( getApplicationContext() )) {
                    PreferenceHelper prefHelper = new PreferenceHelper(getApplicationContext(), "f_user_details");
                    // In the foreground a notification appears only while f_chatapp is false; when
                    // it is true, the message is neither flagged nor notified here.
                    if (!prefHelper.getBoolean("f_chatapp", false)) {
                        prefHelper.beginEdit();
                        prefHelper.setBoolean("f_unread_msg", true);
                        prefHelper.commitEdit();

                        //Notify UI that a new message is received.
                        EventBus.getDefault().post(new UnReadMsgCallback(true));

                        // ChatActivity gets the sender as listener name and id through these
                        // extras.
                        Intent resultIntent = new Intent(getApplicationContext(), ChatActivity.class);
                        resultIntent.putExtra("f_listner_name", userName);
                        resultIntent.putExtra("f_listner_id", userId);

                        launchChatNotification(getApplicationContext(), userName, userId, message, resultIntent, FlagRequest.MESSAGE);
                    }
                } else {
                    // In the background the notification is shown without setting f_unread_msg or
                    // posting the event.
                    Intent resultIntent = new Intent(getApplicationContext(), ChatActivity.class);
                    resultIntent.putExtra("f_listner_name", userName);
                    resultIntent.putExtra("f_listner_id", userId);

                    launchChatNotification(getApplicationContext(), userName, userId, message, resultIntent, FlagRequest.MESSAGE);
                }

            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private void launchChatNotification( Context mContext, String title, String userId, String message, Intent intent, FlagRequest request ) {
        NotificationUtils notificationUtils = new NotificationUtils( mContext );
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotification(title, userId, message, intent, request);
    }
}
