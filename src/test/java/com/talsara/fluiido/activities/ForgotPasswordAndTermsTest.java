/*
 * Covers password recovery and the terms page. The recovery tests create the account through
 * api(), then start the screen with recover(), which types the address and taps the button. They
 * check the toast, the portal's recorded request, and whether the screen closes after a
 * three-second delay. The terms test opens the page from both the sign-up and the booking screens
 * and checks the loaded URL and the back-key handling. It then fetches that URL directly to
 * confirm the portal serves the page.
 */
package com.talsara.fluiido.activities;

import static com.talsara.fluiido.TestSupport.click;
import static com.talsara.fluiido.TestSupport.notice;
import static com.talsara.fluiido.TestSupport.api;
import static com.talsara.fluiido.TestSupport.await;
import static com.talsara.fluiido.TestSupport.portal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.talsara.fluiido.R;
import com.talsara.fluiido.TestSupport;
import com.talsara.fluiido.network.WebViewActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Forgot password and the terms page. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordAndTermsTest {

    @Test
    public void forgotPasswordSendsRequestShowsAnswerAndCloses() throws Exception {
        String email = "forgot.a@mail.test";
        // The account must exist before the request is made, so the call runs synchronously with
        // execute().
        api().addClient("Fay", email, "secret1", 0, "Paris", 30, 3, 1).execute();
        ForgotPasswordActivity screen = recover(email);
        // The success toast embeds the submitted address, so the expected text is built from it.
        await(() -> ("A password reset link has been sent to " + email + ".").equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> sent = portal().recorded("forgotpassword");
        assertEquals(email, sent.get(sent.size() - 1).get("email"));
        // Three seconds of looper time lets the delayed close run. The refusal test waits just as
        // long and expects the screen to stay open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotPasswordChecksEmailAndShowsRefusal() {
        // An empty address fails validation before any request is made, so the field error is
        // already set when recover() returns.
        ForgotPasswordActivity screen = recover("");
        EditText field = (EditText) screen.findViewById(R.id.etEmailF);
        assertEquals(screen.getString(R.string.EnterValidEmail_Error_message), field.getError().toString());
        // The error is cleared so the next assertion proves the second attempt set it again,
        // rather than finding the old one.
        field.setError(null);
        field.setText("fay@");
        click(screen.findViewById(R.id.btnRecover));
        assertEquals(screen.getString(R.string.EnterValidEmail_Error_message), field.getError().toString());

        // A well-formed but unknown address passes validation and reaches the portal, which
        // answers with a refusal toast.
        field.setText("stranger@mail.test");
        click(screen.findViewById(R.id.btnRecover));
        await(() -> "No account with this email.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void termsPageOpensFromSignUpAndBookingAndLoadsPortalTerms() throws Exception {
        TestSupport.signedInClient();
        SignUp1Activity signUp = Robolectric.buildActivity(SignUp1Activity.class).setup().get();
        signUp.findViewById(R.id.tv_agreeS).performClick();
        Intent booking = new Intent(RuntimeEnvironment.getApplication(), ConfirmBookingActivity.class)
                .putExtra("f_caller_price", "2.50").putExtra("f_user_balance", "0");
        ConfirmBookingActivity confirm = Robolectric.buildActivity(ConfirmBookingActivity.class, booking).setup().get();
        confirm.findViewById(R.id.tvAgree).performClick();

        // Derives the terms address from the API base by replacing "androidapi/" with "terms", so
        // ".../androidapi/" becomes ".../terms".
        String url = portal().getBaseUrl().replace("androidapi/", "terms");
        // Each screen keeps its own started-intent queue, so one intent is taken from each and
        // both get the same checks.
        for (Intent opened : new Intent[]{shadowOf(signUp).getNextStartedActivity(), shadowOf(confirm).getNextStartedActivity()}) {
            assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
            WebViewActivity terms = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
            assertEquals(url, shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
            // A non-back key must leave the page open. Only the back key closes it.
            terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertFalse(terms.isFinishing());
            terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(terms.isFinishing());
        }
        // Fetching the address directly shows the portal really serves it, beyond the WebView
        // having been told to load it.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        // The "\\A" delimiter makes next() return the whole response body as one token.
        try (Scanner body = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(body.next().contains("<h1>Terms &amp; Conditions</h1>"));
        }
    }

    private static ForgotPasswordActivity recover(String email) {
        // api() is called only for its effect before the screen is built; its return value is
        // dropped.
        api();
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etEmailF)).setText(email);
        click(screen.findViewById(R.id.btnRecover));
        return screen;
    }
}
