/*
 * Gathers helpers for an activity. Static methods check and transform email and password strings.
 * Instance methods use the held activity to manage the soft keyboard, suppress the text-selection
 * menu and look up running services.
 */
package com.talsara.fluiido.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Utils {

    private Activity activity;

    public Utils( Activity activity ) {
        this.activity = activity;
    }

    public static boolean isValidEmail( String s ) {
        return !TextUtils.isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    /**
     * The session keeps this salted hash of the password, never the password itself. The email
     * is the salt.
     */
    public static String hashPassword( String email, String password ) {
        try {
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key gives 32 bytes, which
            // Base64 without line wraps turns into 44 characters; the same email and password
            // always give the same string.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), email.getBytes(Charset.forName("UTF-8")), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Turns the checked exception into an unchecked one, so callers get either a hash or a
            // thrown exception, never null.
            throw new IllegalStateException(e);
        }
    }

    public static String getEmailUsername( String email ) {
        String emailUsername = email.split("@")[0];
        return emailUsername;
    }

    /**
     * Debug log hook; it writes nothing.
     */
    public void log( String tag, String message ) {
    }

    public void hideKeyboard() {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to use, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void focusAndShowKeyboard( View view ) {
        // The soft input mode is only changed when the view actually took focus.
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public void disableSelectionActions( EditText text ) {
        text.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode( ActionMode mode, Menu menu ) {
                // Returning false cancels the action mode, so no cut, copy or paste menu appears
                // on selection.
                return false;
            }

            @Override
            public boolean onPrepareActionMode( ActionMode mode, Menu menu ) {
                return false;
            }

            @Override
            public boolean onActionItemClicked( ActionMode mode, MenuItem item ) {
                return false;
            }

            @Override
            public void onDestroyActionMode( ActionMode mode ) {
            }
        });
    }

    public boolean isServiceRunning( Class<?> serviceClass ) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and matches compare fully qualified
        // class names.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
