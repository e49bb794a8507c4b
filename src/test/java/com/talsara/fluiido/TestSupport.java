/*
 * Shared helpers for the Robolectric tests. portal() starts one PortalServer on a free port and
 * publishes its address in the portal.url system property; api() and signedInClient() build on it,
 * so any test that reaches the network goes through portal() first. await() and click() drive the
 * main looper explicitly between steps. texts() and notice() flatten a view tree into lines for
 * assertions.
 */
package com.talsara.fluiido;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.ApiInterface;
import com.talsara.fluiido.network.Responces.LoginResponse;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.talsara.fluiido.utils.Utils;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

/** Test helpers: one portal stand-in per test JVM, waiting on the main looper, a signed-in client. */
public final class TestSupport {

    /**
     * Created on the first call to portal() and kept for the life of the JVM, so every test class
     * shares it.
     */
    private static PortalServer portal;
    /**
     * Counter that keeps each signed-up client unique within the JVM; the first call uses number 1
     * in both the email and the name, the next uses 2.
     */
    private static int clients;

    private TestSupport() {
    }

    /** Starts the portal stand-in once and points the app's base URL at it. */
    public static synchronized PortalServer portal() {
        if (portal == null) {
            try {
                // Port 0 lets the operating system pick a free port, and getBaseUrl() then carries
                // the port it chose.
                portal = PortalServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Set only once, after start succeeds; a test that changes portal.url must set it
            // back, as BrowseListnersTest does after each test.
            System.setProperty("portal.url", portal.getBaseUrl());
        }
        return portal;
    }

    public static ApiInterface api() {
        // Called only to make sure the portal is running and portal.url is set before the client
        // is asked for.
        portal();
        return ApiClient.getClient().create(ApiInterface.class);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) {
        // The deadline uses wall-clock time, not Robolectric's clock, because the awaited work
        // includes real HTTP calls on other threads.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Idling first runs callbacks posted to the main thread, such as network
                // responses, before the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // Fails with an AssertionError once ten seconds have passed; the condition is
                // always checked at least once before that.
                assertTrue("condition not met in time", System.currentTimeMillis() < end);
                // The short sleep gives background network threads time to progress between looper
                // runs.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // AssertionError is an Error, not an Exception, so a timeout failure passes through
            // untouched; checked exceptions from the condition or the sleep are wrapped.
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    /** Signs up a new client through the portal, logs it in and stores the session as LoginActivity does. */
    public static LoginResponse.DataEntity signedInClient() throws IOException {
        String email = "client" + (++clients) + "@mail.test";
        // The signup response is not checked; a failed signup would surface as a failed login on
        // the next line.
        api().addClient("Client " + clients, email, "secret1", 1, "1", 30, 3, 1).execute();
        // Both calls are synchronous execute() calls on the test thread, so the session is stored
        // before any screen is built.
        LoginResponse.DataEntity data = api().login(email, "secret1", 3, "", "UTC").execute().body().getData();
        // The file name f_user_details and these key names must match what the app reads; other
        // tests read and overwrite f_APIkey, f_Userid and f_Emaiid in this file directly.
        PreferenceHelper preferences = new PreferenceHelper(RuntimeEnvironment.getApplication(), "f_user_details");
        preferences.beginEdit();
        preferences.setString("f_APIkey", data.getAuthKey());
        preferences.setString("f_Userid", data.getId());
        preferences.setString("f_Emaiid", email);
        preferences.setString("f_Name", data.getUserName());
        // Stores the hashed form computed from email and password, not the plain password.
        preferences.setString("f_password", Utils.hashPassword(email, "secret1"));
        preferences.setInt("f_Progress", 2);
        preferences.commitEdit();
        return data;
    }

    /** ButterKnife's click listener ignores clicks until the main looper has run once since the last one. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The CustomToast notices a screen shows. */
    public static String notice(Activity screen) {
        // Returns an empty string when the screen has no custom_toast_layout view, because texts()
        // adds nothing for null.
        return texts(screen.findViewById(R.id.custom_toast_layout));
    }

    /** Every text a view tree shows, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Hidden text views are skipped, but hidden groups are still walked, so a visible text
        // inside a GONE layout is still printed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, so an empty field hinted Email prints
            // [Email]; an empty field without a hint prints an empty line.
            out.append(text.length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : text.getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the output follows the layout order of the tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
