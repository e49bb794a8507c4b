/*
 * Wraps a private SharedPreferences file. Reads go straight to the file, while writes are staged
 * on an editor opened by beginEdit and saved by commitEdit. Callers must call beginEdit before any
 * setter and commitEdit afterwards, as MyFirebaseMessagingService does.
 */
package com.talsara.fluiido.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

public class PreferenceHelper {

    /**
     * Null until beginEdit; any setter or commitEdit before that throws NullPointerException.
     */
    SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    public PreferenceHelper( Context context, String fileName ) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void clearPreferences() {
        // Removes every key in this file, and apply writes the change asynchronously.
        preferences.edit().clear().apply();
        //Global FCM topic
        FirebaseMessaging.getInstance().unsubscribeFromTopic("f_global");
    }

    public void beginEdit() {
        editor = preferences.edit();
    }

    public void commitEdit() {
        editor.apply();
    }


    public void setString( String key, String value ) {
        editor.putString(key, value);
    }

    public String getString( String key, String defValue ) {
        return preferences.getString(key, defValue);
    }

    public void setInt( String key, int value ) {
        editor.putInt(key, value);
    }

    public int getInt( String key, int defValue ) {
        return preferences.getInt(key, defValue);
    }

    public void setBoolean( String key, boolean value ) {
        editor.putBoolean(key, value);
    }

    public boolean getBoolean( String key, boolean defValue ) {
        return preferences.getBoolean(key, defValue);
    }
}
