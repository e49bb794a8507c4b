/*
 * Drives the call-request screen under Robolectric against a cleared Firebase database and the
 * portal from TestSupport, checking the request node, the invite notices and how the screen reacts
 * to the tutor's answer or to silence. Each test starts the screen with the extras from intent()
 * and waits for the countdown dialog through countdownShown(). It then writes an answer into the
 * node that reference() locates, or advances the main looper's clock. The portal's recorded lists
 * may already hold entries from earlier work, so checks read the newest entry with last() or
 * compare counts taken before and after.
 */
package com.talsara.fluiido.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.talsara.fluiido.R;
import com.talsara.fluiido.TestSupport;
import com.talsara.fluiido.network.Responces.LoginResponse;
import com.talsara.fluiido.utils.CallRequest;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import portal.PortalServer;

/** The call request: the request node, the invite, the tutor's answer and the one-minute wait. */
@RunWith(RobolectricTestRunner.class)
public class CallRequestTest {

    /**
     * The portal's recorded(name) returns the requests it received for that endpoint, each as a
     * map of parameter name to value.
     */
    private PortalServer portal;
    /**
     * This client's id is part of every request node's key, so it is read once per test and used
     * by reference().
     */
    private LoginResponse.DataEntity client;

    @Before
    public void setUp() throws IOException {
        // Clearing first keeps request nodes and listeners from an earlier test from answering
        // this one.
        FirebaseDatabase.clearForTests();
        portal = TestSupport.portal();
        client = TestSupport.signedInClient();
    }

    @Test
    public void acceptedRequestOpensActiveCall() {
        CallRequestActivity activity = request("1");
        // Waiting for the countdown means the screen has finished starting up before the node and
        // the invite are checked.
        TestSupport.await(CallRequestTest::countdownShown);
        assertEquals(BrowseListnersActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
        // A new request node holds req_id "0". The tests then overwrite it with "1" to accept, or
        // with "2" and a reason to decline.
        assertEquals("0", node("1").req_id);
        Map<String, String> invite = last(portal.recorded("sendInviteNotification"));
        assertEquals("1", invite.get("userid"));
        // The opening invite carries flag "true". Once the call is accepted, a second invite with
        // flag "false" follows, which is the check further down.
        assertEquals("true", invite.get("flag"));

        // Writing req_id "1" plays the tutor accepting. The screen's listener on this node reacts
        // by starting the call screen.
        reference("1").setValue(new CallRequest("1", ""));
        // The start happens after the database callback, so the test polls with peek, which leaves
        // the intent in place, and only then consumes it with get.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActiveCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("1", call.getStringExtra("f_listner_id"));
        assertEquals("Anna", call.getStringExtra("f_user_name"));
        assertEquals("false", last(portal.recorded("sendInviteNotification")).get("flag"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unansweredRequestSendsMissedCallAfterOneMinute() {
        CallRequestActivity activity = request("2");
        TestSupport.await(CallRequestTest::countdownShown);
        Dialog countdown = ShadowDialog.getLatestDialog();
        // idleFor moves the looper clock 30 seconds and runs every timer due in that span. The
        // check pins the exact text and format of the timer at the halfway point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("00:29", ((TextView) countdown.findViewById(R.id.timerText)).getText().toString());
        // The count taken before the timeout lets the check below expect exactly one new
        // missed-call mail, whatever was recorded earlier.
        int missed = portal.recorded("missedcall_mail").size();

        // 31 more seconds makes 61 in total, just past the one-minute wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestSupport.await(activity::isFinishing);
        assertEquals(missed + 1, portal.recorded("missedcall_mail").size());
        Map<String, String> mail = last(portal.recorded("missedcall_mail"));
        assertEquals("2", mail.get("listner_id"));
        assertEquals(client.getId(), mail.get("client_id"));
    }

    @Test
    public void declinedOrRefusedRequest() {
        // Tutor "99" gets no countdown. The screen shows the server error text in its custom toast
        // container instead.
        CallRequestActivity refused = request("99");
        TestSupport.await(() -> TestSupport.texts(refused.findViewById(R.id.custom_toast_container))
                .contains(refused.getString(R.string.server_err_text)));

        CallRequestActivity activity = request("3");
        TestSupport.await(CallRequestTest::countdownShown);
        // req_id "2" with a reason plays a decline. The alert joins a fixed sentence and the
        // reason, so "Busy now" gives the two-line message checked below.
        reference("3").setValue(new CallRequest("2", "Busy now"));
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tutor has decline your call.\nReason: Busy now",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper must idle after the click so the dismissal and the finish that follows it
        // actually run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringTheWaitStopsWatchingTheRequest() {
        // The controller is kept so the test can drive the screen through pause, stop and destroy.
        ActivityController<CallRequestActivity> screen = Robolectric.buildActivity(CallRequestActivity.class, intent("2")).setup();
        TestSupport.await(CallRequestTest::countdownShown);
        // The invite count after start-up is the baseline. Any invite sent after destroy would
        // show up as a difference.
        int invites = portal.recorded("sendInviteNotification").size();
        screen.pause().stop().destroy();

        // After destroy the screen must no longer watch the node, so this acceptance must send no
        // "false" invite and start no call screen.
        reference("2").setValue(new CallRequest("1", ""));
        // Idling delivers any pending callbacks first, so the absence checked next is meaningful.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(invites, portal.recorded("sendInviteNotification").size());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    private CallRequestActivity request(String tutorId) {
        return Robolectric.buildActivity(CallRequestActivity.class, intent(tutorId)).setup().get();
    }

    private static Intent intent(String tutorId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallRequestActivity.class)
                .putExtra("f_listner_id", tutorId).putExtra("f_user_name", "Anna")
                .putExtra("f_user_email", "anna.tutor@example.com").putExtra("f_listner_image", "")
                .putExtra("f_caller_price", "2.50").putExtra("f_user_balance", 0);
        return intent;
    }

    private DatabaseReference reference(String tutorId) {
        // Builds the key as "request-<tutor>-<client>", so tutor "1" with client id "7" gives
        // requests/request-1-7.
        return FirebaseDatabase.getInstance().getReference("requests").child("request-" + tutorId + "-" + client.getId());
    }

    private CallRequest node(String tutorId) {
        // A one-element array lets the anonymous listener hand its result out, because captured
        // locals must be effectively final.
        final CallRequest[] value = new CallRequest[1];
        reference(tutorId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(CallRequest.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Polls until the single read has delivered a non-null CallRequest.
        TestSupport.await(() -> value[0] != null);
        return value[0];
    }

    private static boolean countdownShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking for timerText tells the countdown apart from other dialogs, such as the decline
        // alert.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.timerText) != null;
    }

    private static Map<String, String> last(List<Map<String, String>> records) {
        // An empty list makes get(-1) throw, which fails the test.
        return records.get(records.size() - 1);
    }
}
