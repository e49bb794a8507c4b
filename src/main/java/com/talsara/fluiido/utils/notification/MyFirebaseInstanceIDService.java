package com.talsara.fluiido.utils.notification;

import com.talsara.fluiido.callbacks.FcmIdCallback;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the stored FCM token current whenever Firebase issues a new one.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Saved before the event is posted, so a subscriber that reads preferences finds the new
        // token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Saving reg id to shared preferences
        saveTokenToPreferences( refreshedToken );

        // Notify listeners of the new token.
        EventBus.getDefault().post(new FcmIdCallback( refreshedToken ));
    }

    /*
        * Stores the token in the user details preferences.
        *
        * @param token The new token.
        */
    private void saveTokenToPreferences( String token ) {
        // Stored under "f_fcm_id" in "f_user_details", the file the messaging service also uses.
        PreferenceHelper prefHelper = new PreferenceHelper(getApplicationContext(), "f_user_details");
        prefHelper.beginEdit();
        prefHelper.setString("f_fcm_id", token);
        prefHelper.commitEdit();
    }
}
