/*
 * Starts the splash and login screens under Robolectric, with the portal reached through api().
 * logIn() builds a LoginActivity, types both fields and taps the button. The tests then either
 * wait for the next screen with awaitStarted() or read field errors and the custom toast. The
 * success test also inspects the saved session preferences and queries the portal with the saved
 * key. It logs in a second time after updating the account, to show the destination changes.
 */
package com.talsara.fluiido.activities;

import static com.talsara.fluiido.TestSupport.api;
import static com.talsara.fluiido.TestSupport.await;
import static com.talsara.fluiido.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;
import com.talsara.fluiido.R;
import com.talsara.fluiido.utils.Utils;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launch and log in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest {

    /**
     * Static because JUnit makes a new instance for each test. Incrementing it gives every run a
     * fresh address, such as login1 then login2.
     */
    private static int clients;

    @Test
    public void splashStartsCrashReportingAndOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen must start Fabric crash reporting before it hands over to login.
        assertTrue(Fabric.isInitialized());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginStoresSessionAndOpensStepTwoThenHome() throws Exception {
        String email = "login" + (++clients) + "@mail.test";
        api().addClient("Lea", email, "secret1", 1, "Paris", 30, 3, 1).execute();
        // Unsubscribing first means the later isSubscribed check proves this login subscribed to
        // the topic.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("f_global");

        LoginActivity login = logIn(email, "secret1");
        // The login answer arrives asynchronously, so the started screen is awaited rather than
        // read at once.
        Intent next = awaitStarted(login);
        assertEquals(SignUp2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, next.getStringExtra("f_user_email"));
        assertTrue(login.isFinishing());
        SharedPreferences session = login.getSharedPreferences("f_user_details", 0);
        assertEquals(email, session.getString("f_Emaiid", null));
        assertEquals("Lea", session.getString("f_Name", null));
        // The session stores the hash from Utils.hashPassword of the address and password, never
        // the typed password itself.
        assertEquals(Utils.hashPassword(email, "secret1"), session.getString("f_password", null));
        assertEquals(1, session.getInt("f_Progress", 0));
        // Shows the stored API key works: the profile fetched with it has status "1".
        assertEquals("1", api().getProfile(session.getString("f_APIkey", null)).execute().body().getData().getStatus());
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("f_global"));

        // After this updateLanguage call, the same credentials lead to MainActivity instead of
        // sign-up step two.
        api().updateLanguage(email, "English,,,", 2).execute();
        assertEquals(MainActivity.class.getName(), awaitStarted(logIn(email, "secret1")).getComponent().getClassName());
    }

    @Test
    public void loginChecksFieldsAndShowsRefusal() throws Exception {
        // With the address empty and a valid password, only the address field gets an error.
        LoginActivity login = logIn("", "secret1");
        assertEquals(login.getString(R.string.error_invalid_email), field(login, R.id.et_email_l).getError().toString());
        enter(login, "not-an-email", "secret1");
        assertEquals(login.getString(R.string.error_invalid_email), field(login, R.id.et_email_l).getError().toString());
        enter(login, "nobody@mail.test", "");
        assertEquals(login.getString(R.string.error_field_required), field(login, R.id.et_password_l).getError().toString());
        // An empty password gives "required", while a short one like "abc" gives "invalid", so
        // both checks are needed.
        enter(login, "nobody@mail.test", "abc");
        assertEquals(login.getString(R.string.error_invalid_password), field(login, R.id.et_password_l).getError().toString());

        // A valid-looking but unknown login reaches the portal. The refusal shows in the custom
        // toast layout and no screen opens.
        enter(login, "nobody@mail.test", "secret1");
        await(() -> texts(login.findViewById(R.id.custom_toast_layout)).contains("Invalid email or password."));
        assertNull(shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.tv_forgot_l).performClick();
        // getNextStartedActivity consumes the intent, so the sign-up check below sees only the
        // second start.
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tv_signup_l).performClick();
        assertEquals(SignUp1Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static LoginActivity logIn(String email, String password) {
        api();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enter(login, email, password);
        return login;
    }

    private static void enter(LoginActivity login, String email, String password) {
        field(login, R.id.et_email_l).setText(email);
        field(login, R.id.et_password_l).setText(password);
        login.findViewById(R.id.btn_login_l).performClick();
    }

    private static EditText field(LoginActivity login, int id) {
        return (EditText) login.findViewById(id);
    }

    private static Intent awaitStarted(LoginActivity login) {
        // peek leaves the intent queued, so the get that follows still returns it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }
}
