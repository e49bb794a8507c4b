/*
 * Checks the tutor browsing screen and the My tutors tab against the local portal, including what
 * they do when the portal never answers, cannot be reached or rejects the key. pointAt() changes
 * the portal.url property and clears ApiClient's cached static retrofit field by reflection, so
 * the next request builds a client for the new address. portalUp() runs after every test to
 * restore the real portal for later tests. browse() opens the screen and waits until the list has
 * bound rows, and row() reads a bound row by adapter position. Media previews depend on
 * Robolectric's shadow player, which must be told about each address before it is played.
 */
package com.talsara.fluiido.activities;

import static com.talsara.fluiido.TestSupport.click;
import static com.talsara.fluiido.TestSupport.notice;
import static com.talsara.fluiido.TestSupport.await;
import static com.talsara.fluiido.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.talsara.fluiido.R;
import com.talsara.fluiido.TestSupport;
import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.Responces.LoginResponse;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Browse tutors (BrowseListnersActivity, UsersAdapter); My tutors (MyListnersFragment in MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class BrowseListnersTest {

    /**
     * The signed-in client, needed for its auth key when a test invites a listener through the
     * API.
     */
    private LoginResponse.DataEntity client;

    @Before
    public void setUp() throws Exception {
        client = TestSupport.signedInClient();
    }

    @After
    public void portalUp() throws Exception {
        // JUnit runs this even after a failed test, which matters because other test classes reuse
        // ApiClient's cached client and must reach the real portal.
        pointAt(TestSupport.portal().getBaseUrl());
    }

    /** Points the app's cached Retrofit at another base URL. */
    private static void pointAt(String url) throws Exception {
        System.setProperty("portal.url", url);
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        // The field is static, so set(null, null) clears it, and the next client request builds a
        // fresh one.
        retrofit.set(null, null);
    }

    private static void portalDown() throws Exception {
        // Port 1 on loopback normally has nothing listening, so connections are refused at once
        // and the screens show their network errors.
        pointAt("http://127.0.0.1:1/portal/androidapi/");
    }

    private static BrowseListnersActivity browse(Intent intent) {
        final BrowseListnersActivity activity = Robolectric.buildActivity(BrowseListnersActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_listners);
        // Waits for both the adapter and a first laid-out row, because row() needs position 0 to
        // have a view holder.
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return activity;
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_listners);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so this works only
        // for on-screen rows; the preview test binds an off-screen row by hand.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }



    @Test
    public void browseShowsTutorsScheduleAudioChatAndCallNow() {
        BrowseListnersActivity activity = browse(null);
        // The welcome dialog is the latest dialog when the screen opens; getting started closes it
        // and stores app_open as false, which is read with a default of true to show that it was
        // written.
        Dialog welcome = ShadowDialog.getLatestDialog();
        click(welcome.findViewById(R.id.btn_getstarted));
        assertFalse(welcome.isShowing());
        assertFalse(activity.getSharedPreferences("f_user_details", 0).getBoolean("app_open", true));

        View anna = row(activity, 0);
        // The row's text is also the assertion message, so a failure prints what the row showed.
        assertTrue(texts(anna), texts(anna).contains("Anna\n"));
        assertTrue(texts(anna), texts(anna).contains("I'm Available!"));

        click(anna.findViewById(R.id.img_schedule));
        // The schedule dialog loads asynchronously; the wait ends only when the latest dialog has
        // the Monday field, not when any dialog is shown.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_mon) != null);
        Dialog schedule = ShadowDialog.getLatestDialog();
        // Each day shows its time ranges one per line, and a day without any shows --.
        assertEquals("09:00 to 12:00\n14:00 to 18:00", ((TextView) schedule.findViewById(R.id.tv_mon)).getText().toString());
        assertEquals("--", ((TextView) schedule.findViewById(R.id.tv_wed)).getText().toString());
        assertEquals("Timezone: Europe/London", ((TextView) schedule.findViewById(R.id.tv_timezone)).getText().toString());
        click(schedule.findViewById(R.id.btn_close));

        // Robolectric's player plays only addresses it knows; this one prepares in half a second.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://portal.example/media/anna.mp3"),
                new ShadowMediaPlayer.MediaInfo(30000, 500));
        ToggleButton play = (ToggleButton) anna.findViewById(R.id.tgl_listner_play);
        click(play);
        // The progress bar shows while the preview prepares; after a second of clock, past the
        // half-second preparation, it is hidden and the toggle is visible again.
        assertEquals(View.VISIBLE, anna.findViewById(R.id.progress_bar_listner).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, anna.findViewById(R.id.progress_bar_listner).getVisibility());

        click(anna.findViewById(R.id.img_mail));
        // Opening chat passes the listener id to the chat screen.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("f_listner_id"));
        // As the preview test also shows, an unchecked toggle means playing, so checked here means
        // opening chat stopped the preview.
        assertTrue(play.isChecked());

        click(anna.findViewById(R.id.tvCallNow));
        // Call now hands the tutor's name, email and price, with a balance of 0, to the booking
        // screen.
        Intent booking = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmBookingActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("1", booking.getStringExtra("f_listner_id"));
        assertEquals("Anna", booking.getStringExtra("f_caller_name"));
        assertEquals("anna.tutor@example.com", booking.getStringExtra("f_caller_email"));
        assertEquals("4.99", booking.getStringExtra("f_caller_price"));
        assertEquals("0", booking.getStringExtra("f_user_balance"));
    }

    @Test
    public void previewsStopEachOtherAndAnUnreadableAddressLeavesThePreviewStopped() {
        BrowseListnersActivity activity = browse(null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://portal.example/media/anna.mp3"),
                new ShadowMediaPlayer.MediaInfo(30000, 500));
        // The shadow player fails on addresses it does not know; this one is set to fail with an
        // IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://portal.example/media/bruno.mp3"), new IOException("unreadable"));
        ToggleButton anna = (ToggleButton) row(activity, 0).findViewById(R.id.tgl_listner_play);
        click(anna);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Once prepared and playing, the first row's toggle is unchecked.
        assertFalse(anna.isChecked());

        // Bruno's row as the list binds it when it comes on screen.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_listners);
        // View type 0 at position 1; binding by hand gives the second row without scrolling, since
        // only laid-out rows have holders.
        RecyclerView.ViewHolder bruno = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(bruno, 1);
        ToggleButton brunoPlay = (ToggleButton) bruno.itemView.findViewById(R.id.tgl_listner_play);
        click(brunoPlay);
        // Starting the second preview stops the first; the unreadable address leaves the second
        // stopped as well, its toggle still visible, with an error toast.
        assertTrue(anna.isChecked());
        assertTrue(brunoPlay.isChecked());
        assertEquals(View.VISIBLE, brunoPlay.getVisibility());
        assertEquals("Somethings wrong with Player", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumingDuringALoadLeavesOneProgressDialogOpen() throws Exception {
        // A portal that takes the requests and never answers keeps both loads in flight.
        try (ServerSocket silent = new ServerSocket(0)) {
            // The socket queues connections but never reads or replies, so requests stay pending;
            // try-with-resources closes it when the block ends.
            pointAt("http://127.0.0.1:" + silent.getLocalPort() + "/portal/androidapi/");
            // The resume comes while the first load is still pending, so a second load starts on
            // top of it.
            Robolectric.buildActivity(BrowseListnersActivity.class).setup().pause().resume();
            int showing = 0;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Counts only progress dialogs still showing, because shown-and-dismissed dialogs
                // are also in the shadow's list.
                showing += dialog instanceof ProgressDialog && dialog.isShowing() ? 1 : 0;
            }
            assertEquals(1, showing);
        }
    }

    @Test
    public void myTutorsListsRequestedTutorsAndOpensBrowseOnOne() throws Exception {
        // A fresh client has requested no tutors, so the tutors tab ends on its empty view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.btn_tab_listners));
        final View empty = main.findViewById(R.id.errorViewMyListner);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(texts(empty), texts(empty).contains(main.getString(R.string.bookinng_not_exsits)));

        // Inviting listener 3 through the API adds that tutor to My tutors; switching to home and
        // back makes the tab load again.
        TestSupport.api().sendInviteNotification(client.getAuthKey(), "3", true).execute();
        click(main.findViewById(R.id.btn_tab_home));
        click(main.findViewById(R.id.btn_tab_listners));
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerViewMyListner);
        await(() -> list.getChildCount() > 0);
        // texts() of the first row yields exactly a name line and an availability line.
        assertEquals("Carla\nAvailable!\n", texts(list.getChildAt(0)));
        click(list.getChildAt(0));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowseListnersActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3", open.getStringExtra("f_listner_id"));

        BrowseListnersActivity activity = browse(open);
        // Browse opened with that tutor's id shows its page, which is position 2 of the pager.
        assertEquals(2, ((RecyclerViewPager) activity.findViewById(R.id.recycler_view_listners)).getCurrentPosition());
    }

    @Test
    public void browseLogsOutOnAnUnknownKey() {
        // The portal does not know this auth key, so the screen shows the logged-out notice,
        // clears f_APIkey and, after a delay, moves to login.
        RuntimeEnvironment.getApplication().getSharedPreferences("f_user_details", 0).edit().putString("f_APIkey", "unknown").commit();
        final BrowseListnersActivity activity = Robolectric.buildActivity(BrowseListnersActivity.class).setup().get();
        await(() -> notice(activity).contains(activity.getString(R.string.logged_out)));
        // Three seconds of clock let the delayed move to the login screen happen before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("f_user_details", 0).contains("f_APIkey"));
    }

    @Test
    public void failingNetworkShowsErrorViewsThatRetry() throws Exception {
        // Both screens are built while the portal cannot be reached.
        portalDown();
        BrowseListnersActivity activity = Robolectric.buildActivity(BrowseListnersActivity.class).setup().get();
        final View browseError = activity.findViewById(R.id.error_view);
        await(() -> browseError.getVisibility() == View.VISIBLE);
        // Browse shows the no-internet text, while My tutors shows the general error subtitle.
        assertTrue(texts(browseError), texts(browseError).contains(activity.getString(R.string.no_internet)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.btn_tab_listners));
        final View myError = main.findViewById(R.id.errorViewMyListner);
        await(() -> texts(myError).contains(main.getString(R.string.error_view_subtitle)));

        // Calling the @After method directly points the client back at the real portal, so the
        // retry buttons reach it.
        portalUp();
        click(browseError.findViewById(R.id.error_retry));
        // Retry on browse hides its error view and shows the list again; retry on My tutors shows
        // the empty-list text for this fresh client.
        await(() -> browseError.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler_view_listners).getVisibility());
        click(myError.findViewById(R.id.error_retry));
        await(() -> texts(myError).contains(main.getString(R.string.bookinng_not_exsits)));
    }
}
