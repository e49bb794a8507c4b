/*
 * Robolectric tests for the Settings tab of MainActivity. openSettings clicks the tab and waits
 * for the "Previous Data Loaded.." notice, so a test reads the cards only after the profile has
 * loaded. Each card is opened by a click, its fields are typed, and pick chooses cities and
 * languages from a search dialog. A successful update is checked twice: once by the notice and
 * once by reading the profile back through TestSupport.api() with the client's auth key. The
 * validation test asserts field errors right after each click with no wait, so those checks must
 * run before any request is sent.
 */
package com.talsara.fluiido.fragments;

import static com.talsara.fluiido.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talsara.fluiido.R;
import com.talsara.fluiido.TestSupport;
import com.talsara.fluiido.activities.LoginActivity;
import com.talsara.fluiido.activities.MainActivity;
import com.talsara.fluiido.network.Responces.LoginResponse;
import com.talsara.fluiido.network.Responces.ProfileResponse;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings (SettingsFragment in MainActivity): profile, languages and password cards. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private LoginResponse.DataEntity client;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        client = TestSupport.signedInClient();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void openSettings() {
        click(R.id.btn_tab_settings);
        // Every card read or edit depends on the loaded profile, so tests call this before
        // clicking any card.
        await(() -> notice().contains("Previous Data Loaded.."));
    }

    private void click(int id) {
        TestSupport.click(main.findViewById(id));
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private CharSequence error(int id) {
        return ((TextView) main.findViewById(id)).getError();
    }

    private String notice() {
        return TestSupport.notice(main);
    }

    /** Opens a search dialog with the given view, searches and picks the first match. */
    private void pick(int id, String search) {
        // TestSupport.click runs the looper, so the dialog is already shown when getLatestDialog()
        // is read.
        click(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_ed)).setText(search);
        // The search must narrow the list to exactly one row, so row 0 is the intended pick. For
        // example, "par" must leave only Paris.
        ListView list = (ListView) dialog.findViewById(R.id.city_listView);
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 with item id 0 selects the single remaining row, as a tap on it would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Picking a row must also close the dialog, so the next pick finds its own dialog as the
        // latest one.
        assertFalse(dialog.isShowing());
    }

    private ProfileResponse.DataEntity profile() throws Exception {
        // execute() runs the call synchronously on the test thread, so each call reads what the
        // portal holds at that moment.
        return TestSupport.api().getProfile(client.getAuthKey()).execute().body().getData();
    }

    @Test
    public void settingsLoadTheProfileAndUpdateProfileLanguagesAndPassword() throws Exception {
        openSettings();
        click(R.id.card_profile);
        assertEquals(client.getUserName(), text(R.id.et_name_p));
        // The email field must show getUserId(), the same value the login check below signs in
        // with.
        assertEquals(client.getUserId(), text(R.id.et_email_p));
        // Age 30 and the Male and Female options are the values the profile card must show for
        // this client before any edit.
        assertEquals("30", text(R.id.et_age_p));
        assertEquals("Male\nFemale\n", TestSupport.texts(main.findViewById(R.id.switch_gender_p)));
        type(R.id.et_name_p, "Dana Client");
        type(R.id.et_age_p, "41");
        pick(R.id.tv_city_p, "par");
        assertEquals("Paris", text(R.id.tv_city_p));
        click(R.id.btn_update_p);
        await(() -> notice().contains("Profile update SuccessFully."));
        // Each profile() call fetches the profile anew, so these three asserts check what the
        // portal stored, not the screen.
        assertEquals("Dana Client", profile().getUserName());
        assertEquals("41", profile().getAge());
        assertEquals("Paris", profile().getCity());

        click(R.id.card_languages);
        pick(R.id.tv_lan1_r3, "span");
        pick(R.id.tv_lan2_r3, "germ");
        click(R.id.btn_update_l);
        await(() -> notice().contains("User languages are Updated successfully."));
        // The languages come back as one comma-joined text of four slots. The two picks fill the
        // first two slots and the empty ones stay blank, which gives "Spanish,German,,".
        assertEquals("Spanish,German,,", profile().getLanguages());

        click(R.id.card_change_password);
        type(R.id.et_old_password_cp, "secret1");
        type(R.id.et_new_password_cp, "secret2");
        type(R.id.et_cnf_passrod_cp, "secret2");
        click(R.id.btn_update_cp);
        await(() -> notice().contains("Password successfully Changed."));
        // Signing in through the API with the new password and getting isError() false shows the
        // change took effect at the portal.
        assertFalse(TestSupport.api().login(client.getUserId(), "secret2", 3, "", "UTC").execute().body().isError());
    }

    @Test
    public void settingsCheckTheFieldsBeforeSending() {
        openSettings();
        click(R.id.card_profile);
        type(R.id.et_name_p, "");
        click(R.id.btn_update_p);
        // Each error is read with getError() straight after the click, so validation must set it
        // before anything is sent.
        assertEquals(main.getString(R.string.error_null_name), error(R.id.et_name_p));
        type(R.id.et_name_p, "Dana");
        type(R.id.et_age_p, "");
        click(R.id.btn_update_p);
        assertEquals(main.getString(R.string.error_invalid_age), error(R.id.et_age_p));

        click(R.id.card_change_password);
        // With every password field empty, only the required-field error on the old password is
        // checked.
        click(R.id.btn_update_cp);
        assertEquals(main.getString(R.string.error_field_required), error(R.id.et_old_password_cp));
        type(R.id.et_old_password_cp, "wrong1");
        type(R.id.et_new_password_cp, "abc");
        type(R.id.et_cnf_passrod_cp, "abc");
        click(R.id.btn_update_cp);
        // The old password is judged first. With "wrong1" the error lands on the old field,
        // although "abc" is also refused as a new password further down.
        assertEquals(main.getString(R.string.error_incorrect_password), error(R.id.et_old_password_cp));
        type(R.id.et_old_password_cp, "secret1");
        click(R.id.btn_update_cp);
        // Once the old password is right, "abc" is refused as the new one.
        assertEquals(main.getString(R.string.error_invalid_password), error(R.id.et_new_password_cp));
        type(R.id.et_new_password_cp, "secret2");
        type(R.id.et_cnf_passrod_cp, "secret3");
        click(R.id.btn_update_cp);
        // The new and confirm fields differ ("secret2" against "secret3"), so the error is on the
        // confirm field.
        assertEquals(main.getString(R.string.error_invalid_confirm_password), error(R.id.et_cnf_passrod_cp));
    }

    @Test
    public void settingsLogOutOnAnUnknownKey() {
        // commit() stores the key synchronously, so the tab's load already sends "unknown".
        main.getSharedPreferences("f_user_details", 0).edit().putString("f_APIkey", "unknown").commit();
        click(R.id.btn_tab_settings);
        await(() -> notice().contains(main.getString(R.string.logged_out)));
        // Leaving the tab does not stop the log-out.
        click(R.id.btn_tab_home);
        // idleFor moves the main-looper clock ahead by 3 seconds and runs everything due by then,
        // so a log-out posted with a delay completes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logging out must also remove the stored key from f_user_details.
        assertFalse(main.getSharedPreferences("f_user_details", 0).contains("f_APIkey"));
    }
}
