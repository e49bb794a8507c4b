/*
 * Robolectric tests that build a MainActivity for the client TestSupport.signedInClient() returns,
 * then drive it by clicking views by id and checking the results. They check the text in
 * main_container, the activity started, the fragment each tab puts in the container, the unread
 * mark, what the portal recorded, and which dialogs stay open. A new client and activity are made
 * before every test, so no test depends on another's screen. Several tests need the main looper to
 * run, either through TestSupport.click or through settle(), before replies from the portal reach
 * the screen.
 */
package com.talsara.fluiido.fragments;

import static com.talsara.fluiido.TestSupport.await;
import static com.talsara.fluiido.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.talsara.fluiido.R;
import com.talsara.fluiido.TestSupport;
import com.talsara.fluiido.activities.BrowseListnersActivity;
import com.talsara.fluiido.activities.MainActivity;
import com.talsara.fluiido.callbacks.UnReadMsgCallback;
import com.talsara.fluiido.network.Responces.LoginResponse;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home in MainActivity with its tabs and unread mark; Feedback. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndFeedbackTest {

    /**
     * The signed-in client: its user name must appear in the greeting, and its user id must appear
     * as the sender of recorded feedback.
     */
    private LoginResponse.DataEntity client;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        client = TestSupport.signedInClient();
        // setup() takes the activity through create, start and resume, so its views can be found
        // by id as soon as setUp ends.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks and lets the main looper run (ButterKnife takes one click per looper turn). */
    private void click(int id) {
        TestSupport.click(main.findViewById(id));
    }

    private String notice() {
        return TestSupport.notice(main);
    }

    @Test
    public void homeGreetsOpensBrowseSwitchesTabsAndMarksUnread() {
        // The collected text is also passed as the assertion message, so a failure shows what the
        // home screen actually held.
        String home = texts(main.findViewById(R.id.main_container));
        assertTrue(home, home.contains("WELCOME BACK, " + client.getUserName() + "!"));
        assertTrue(home, home.contains("Version: 1(1.0)"));
        click(R.id.btnBrowse);
        // getNextStartedActivity returns the intent of the next activity started from main, which
        // here is the one the Browse click started.
        assertEquals(BrowseListnersActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // tabs and shown are parallel arrays: clicking tabs[i] must leave an instance of shown[i]
        // in main_container. For example, i = 1 clicks btn_tab_chats and expects ChatListFragment.
        // Home comes last, so the loop ends on the screen where it began.
        int[] tabs = {R.id.btn_tab_listners, R.id.btn_tab_chats, R.id.btn_tab_settings, R.id.btn_tab_feedback, R.id.btn_tab_home};
        Class<?>[] shown = {MyListnersFragment.class, ChatListFragment.class, SettingsFragment.class, FeedbackFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i]);
            // A tab's load finishes before the next tab replaces it.
            await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            // The fragment is looked up only after the wait. The wait passes at once when no
            // dialog was ever shown, because getLatestDialog() is then null.
            Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
            assertEquals(shown[i], fragment.getClass());
        }

        View dot = main.findViewById(R.id.view_unread_chats);
        // Visibility is asserted straight after each post with no looper idle, so the check relies
        // on the subscriber handling the event on the posting thread.
        EventBus.getDefault().post(new UnReadMsgCallback(true));
        assertEquals(View.VISIBLE, dot.getVisibility());
        EventBus.getDefault().post(new UnReadMsgCallback(false));
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void feedbackIsRecordedAtThePortal() {
        click(R.id.btn_tab_feedback);
        ((EditText) main.findViewById(R.id.et_feedback_f)).setText("Lovely tutors");
        click(R.id.btn_send_f);
        await(() -> notice().contains("Feedback sent SuccessFully."));
        // Only the last recorded entry is checked, so feedback the portal recorded earlier does
        // not affect the result.
        List<Map<String, String>> feedback = TestSupport.portal().recorded("feedback");
        assertEquals("Lovely tutors", feedback.get(feedback.size() - 1).get("feedback"));
        assertEquals(client.getUserId(), feedback.get(feedback.size() - 1).get("client"));
    }

    @Test
    public void feedbackRefusesEmptyTextAndAnUnknownKey() throws Exception {
        click(R.id.btn_tab_feedback);
        // The count is taken after the tab opens so that the comparison below shows neither
        // refused send added an entry.
        int before = TestSupport.portal().recorded("feedback").size();
        click(R.id.btn_send_f);
        // The toast is read right after the click with no wait, so the empty-text refusal has to
        // happen on the click path before anything is sent.
        assertEquals("You can't send empty feedback", ShadowToast.getTextOfLatestToast());

        // commit() writes the preference synchronously, so the next send already carries the key
        // "unknown".
        main.getSharedPreferences("f_user_details", 0).edit().putString("f_APIkey", "unknown").commit();
        ((EditText) main.findViewById(R.id.et_feedback_f)).setText("Lovely tutors");
        click(R.id.btn_send_f);
        await(() -> notice().contains(main.getString(R.string.st_network_error_404)));
        assertEquals(before, TestSupport.portal().recorded("feedback").size());

        // Leaving before the refusal arrives drops the request with the screen.
        main.findViewById(R.id.btn_send_f).performClick();
        click(R.id.btn_tab_home);
        settle();
    }

    @Test
    public void tabsLeftBeforeTheirRepliesArriveLeaveNoProgressDialogOpen() throws Exception {
        for (int tab : new int[]{R.id.btn_tab_listners, R.id.btn_tab_settings}) {
            // As above, the tab is clicked without a looper turn and left at once, so its load is
            // still outstanding when home replaces it.
            main.findViewById(tab).performClick();
            click(R.id.btn_tab_home);
        }
        settle();
        // getShownDialogs lists every dialog shown during the test. Each one, including the
        // progress dialogs of the tabs that were left, must have been dismissed by now.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /** Gives the portal time to answer, then runs what its answers posted. */
    private static void settle() throws InterruptedException {
        // 500 ms is a fixed allowance. A reply that arrives later is posted after this idle() and
        // is not run before the checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
