/*
 * Exercises both sign-up steps. Step one takes name, address, password twice, age, a city from a
 * filterable dialog and the terms box, registers through the portal and opens step two. Step two
 * fills four language slots from a filterable dialog, saves them and returns to login. stepOne()
 * and stepTwo() build a screen and wait until its list has loaded, fill() types every field and
 * taps Next, and pick() drives a picker dialog. Results are confirmed on screen and again by
 * logging in through api() and reading the stored profile.
 */
package com.talsara.fluiido.activities;

import static com.talsara.fluiido.TestSupport.click;
import static com.talsara.fluiido.TestSupport.notice;
import static com.talsara.fluiido.TestSupport.api;
import static com.talsara.fluiido.TestSupport.await;
import static com.talsara.fluiido.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talsara.fluiido.R;
import com.talsara.fluiido.network.Responces.LoginResponse;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up, steps 1 and 2. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Static so it survives JUnit's per-test instances. An address can register only once, as the
     * known-address test shows, so each test uses a new one.
     */
    private static int clients;

    @Test
    public void stepOneRegistersWithPickedCityAndOpensStepTwo() throws Exception {
        String email = "signup" + (++clients) + "@mail.test";
        SignUp1Activity screen = stepOne();
        // texts() puts each text on its own line, so the two gender options read "Male\nFemale\n".
        assertEquals("Male\nFemale\n", texts(screen.findViewById(R.id.switch_genderR)));
        fill(screen, "Sam", email, "secret1", "secret1", "28");
        click(screen.findViewById(R.id.tv_city));
        // "par" narrows the city list to a single row, Paris, which pick() requires for any
        // non-empty search.
        pick(ShadowDialog.getLatestDialog(), R.id.et_Filter_searchD, R.id.lv_citiesD, "par", "Paris");
        assertEquals("Paris", ((TextView) screen.findViewById(R.id.tv_city)).getText().toString());
        ((CheckBox) screen.findViewById(R.id.chk_agreeR)).setChecked(true);
        click(screen.findViewById(R.id.btn_nextR));

        await(() -> notice(screen).contains("User SuccessFully Registered."));
        // The hand-over to step two is delayed, so two seconds of looper time pass after the
        // success notice before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignUp2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, next.getStringExtra("f_user_email"));
        // Logging in with the new credentials proves the account was stored with the picked city
        // and progress "1".
        LoginResponse.DataEntity client = api().login(email, "secret1", 3, "", "UTC").execute().body().getData();
        assertEquals("Paris", client.getCity());
        assertEquals("1", client.getProfileProgress());
    }

    @Test
    public void stepOneChecksFieldsAndRefusesKnownEmail() throws Exception {
        String email = "known" + (++clients) + "@mail.test";
        api().addClient("Kim", email, "secret1", 0, "Paris", 30, 3, 1).execute();
        SignUp1Activity screen = stepOne();
        // fill() taps Next each time, so each call runs validation again. Each case breaks one
        // field, in form order: name, address, confirmation, age, then city, then terms.
        fill(screen, "", email, "secret1", "secret1", "28");
        assertEquals(screen.getString(R.string.error_null_name), error(screen, R.id.et_nameR));
        fill(screen, "Kim", "kim@", "secret1", "secret1", "28");
        assertEquals(screen.getString(R.string.error_invalid_email), error(screen, R.id.et_emailR));
        fill(screen, "Kim", email, "secret1", "secret2", "28");
        assertEquals(screen.getString(R.string.error_invalid_confirm_password), error(screen, R.id.et_cnf_passwrodR));
        fill(screen, "Kim", email, "secret1", "secret1", "");
        assertEquals(screen.getString(R.string.error_invalid_age), error(screen, R.id.et_ageR));
        // With every field valid but no city chosen, the refusal is a toast, not a field error.
        fill(screen, "Kim", email, "secret1", "secret1", "30");
        assertEquals("Please select your City", ShadowToast.getTextOfLatestToast());
        click(screen.findViewById(R.id.tv_city));
        // An empty search keeps the full list. pick() then only checks that London is the first
        // row.
        pick(ShadowDialog.getLatestDialog(), R.id.et_Filter_searchD, R.id.lv_citiesD, "", "London");
        click(screen.findViewById(R.id.btn_nextR));
        assertEquals("Please Accept Terms & Conditions.", ShadowToast.getTextOfLatestToast());

        ((CheckBox) screen.findViewById(R.id.chk_agreeR)).setChecked(true);
        // With the terms accepted, the request reaches the portal, which refuses the known
        // address. The notice's first child then opens login.
        click(screen.findViewById(R.id.btn_nextR));
        await(() -> notice(screen).contains("Email Already registered, Click here to Login."));
        ((ViewGroup) screen.findViewById(R.id.custom_toast_layout)).getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepTwoSavesPickedLanguagesAndOpensLogin() throws Exception {
        String email = "langs" + (++clients) + "@mail.test";
        api().addClient("Lou", email, "secret1", 0, "Paris", 30, 3, 1).execute();
        SignUp2Activity screen = stepTwo(email);
        assertEquals(LoginActivity.class.getName(), screen.getSupportParentActivityIntent().getComponent().getClassName());
        int[] slots = {R.id.tvLan1R3, R.id.tvLan2R3, R.id.tvLan3R3, R.id.tvLan4R3};
        String[] picks = {"Spanish", "French", "German", "Italian"};
        for (int i = 0; i < slots.length; i++) {
            click(screen.findViewById(slots[i]));
            // The search is the first three letters upper-cased, so "Spanish" becomes "SPA". It
            // must still leave exactly one matching row.
            pick(ShadowDialog.getLatestDialog(), R.id.inputSearchCountry, R.id.countryList, picks[i].substring(0, 3).toUpperCase(), picks[i]);
            assertEquals(picks[i], ((TextView) screen.findViewById(slots[i])).getText().toString());
        }
        click(screen.findViewById(R.id.btnDoneR3));

        await(() -> notice(screen).contains("User languages are Updated successfully."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Saving languages raises the stored progress from 1 to 2.
        assertEquals(2, screen.getSharedPreferences("f_user_details", 0).getInt("f_Progress", 0));
        String key = api().login(email, "secret1", 3, "", "UTC").execute().body().getData().getAuthKey();
        // The profile keeps the languages comma-joined in slot order.
        assertEquals("Spanish,French,German,Italian", api().getProfile(key).execute().body().getData().getLanguages());
    }

    @Test
    public void stepTwoShowsRefusalForUnknownEmail() {
        // For an unknown address the save fails. The network failure notice shows and, even after
        // the two seconds the success path waits, no screen starts.
        SignUp2Activity screen = stepTwo("nobody@mail.test");
        click(screen.findViewById(R.id.btnDoneR3));
        await(() -> notice(screen).contains(screen.getString(R.string.network_failure)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static SignUp1Activity stepOne() {
        api();
        SignUp1Activity screen = Robolectric.buildActivity(SignUp1Activity.class).setup().get();
        // Waiting for "Cities loaded" ensures the city dialog has rows before a test opens it.
        await(() -> notice(screen).contains("Cities loaded"));
        return screen;
    }

    private static SignUp2Activity stepTwo(String email) {
        api();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUp2Activity.class).putExtra("f_user_email", email);
        SignUp2Activity screen = Robolectric.buildActivity(SignUp2Activity.class, intent).setup().get();
        // Likewise, the language dialogs need the loaded list before the slots are tapped.
        await(() -> notice(screen).contains("Languages loaded"));
        return screen;
    }

    private static void fill(SignUp1Activity screen, String name, String email, String password, String confirm, String age) {
        ((EditText) screen.findViewById(R.id.et_nameR)).setText(name);
        ((EditText) screen.findViewById(R.id.et_emailR)).setText(email);
        ((EditText) screen.findViewById(R.id.et_passwordR)).setText(password);
        ((EditText) screen.findViewById(R.id.et_cnf_passwrodR)).setText(confirm);
        ((EditText) screen.findViewById(R.id.et_ageR)).setText(age);
        // Because Next is tapped here, every fill() call triggers validation or submission at
        // once.
        click(screen.findViewById(R.id.btn_nextR));
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // Returns null when no error is set, so assertEquals can compare without a
        // NullPointerException.
        return error == null ? null : error.toString();
    }

    /** Types the search text in a picker dialog, checks the filtered list shows the wanted row first, picks it. */
    private static void pick(Dialog dialog, int searchId, int listId, String search, String wanted) {
        ((EditText) dialog.findViewById(searchId)).setText(search);
        ListView list = (ListView) dialog.findViewById(listId);
        // An empty search leaves the whole list, so the one-row count is only expected when a
        // filter is typed.
        if (!search.isEmpty()) {
            assertEquals(1, list.getAdapter().getCount());
        }
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains(wanted));
        // Clicking position 0 runs the list's item listener. The dialog must be closed once the
        // choice is made.
        list.performItemClick(null, 0, 0);
        assertFalse(dialog.isShowing());
    }
}
