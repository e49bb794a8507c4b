/*
 * Exercises the active-call screen against the local portal; each test signs in a fresh client,
 * and call() opens the screen with fixed listener extras. phoneState() broadcasts a telephony
 * state and idles the main looper, so the app's receivers have run before the next assertion. The
 * interrupt test registers this instance on the default EventBus and records each IntruptCallback
 * flag in interrupts. Call permissions are granted per test on the Robolectric application, so a
 * test that skips grantCallPermissions sees the screen request them.
 */
package com.talsara.fluiido.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.talsara.fluiido.R;
import com.talsara.fluiido.TestSupport;
import com.talsara.fluiido.call.IntruptCallback;
import com.twilio.voice.Call;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import portal.PortalServer;

/** The active call, phone-call interruption (call/CallReceiver) and the call permissions. */
@RunWith(RobolectricTestRunner.class)
public class ActiveCallTest {

    /**
     * The three permissions the screen asks for in one request, in this order; the permission test
     * compares the requested array with this list element by element.
     */
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS};
    /**
     * Filled by onEvent in delivery order; this instance is registered on the bus only inside
     * phoneStatesBecomeInterruptEvents.
     */
    private final List<Boolean> interrupts = new ArrayList<>();
    private PortalServer portal;

    @Before
    public void setUp() throws IOException {
        portal = TestSupport.portal();
        // Only the stored session is needed here; the returned client data is ignored.
        TestSupport.signedInClient();
        // A phone grants the manifest's normal permissions at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WAKE_LOCK);
    }

    @Test
    public void callIsHeldDuringPhoneCallThenBackRatesIt() {
        grantCallPermissions();
        ActiveCallActivity activity = call();
        TextView status = (TextView) activity.findViewById(R.id.tv_call_status);
        // The connection completes asynchronously, so the test polls the status text rather than
        // asserting right after setup.
        TestSupport.await(() -> "Connected".contentEquals(status.getText()));
        assertEquals("Anna", ((TextView) activity.findViewById(R.id.tv_listner_name_call)).getText().toString());

        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // The Call object is read from the private field activeCall by reflection, so that its own
        // hold state can be checked.
        Call call = ReflectionHelpers.getField(activity, "activeCall");
        // RINGING puts the call on hold and IDLE resumes it; both the label and the Call's own
        // state are checked, so neither can pass alone.
        assertEquals("On hold", status.getText().toString());
        assertTrue(call.isOnHold());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("Connected", status.getText().toString());
        assertFalse(call.isOnHold());

        // Back does not leave at once: the screen stays open, ends the call and shows a rating
        // dialog that appears asynchronously.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Call ended", status.getText().toString());
        Dialog rating = ShadowDialog.getLatestDialog();
        ((SimpleRatingBar) rating.findViewById(R.id.rating_call_d)).setRating(4);
        ((SimpleRatingBar) rating.findViewById(R.id.rating_listner_d)).setRating(5);
        ((EditText) rating.findViewById(R.id.et_call_feedback_d)).setText("Clear line");
        // Submitting sends the rating to the portal, and the screen finishes only after that,
        // which is why the test waits on isFinishing.
        rating.findViewById(R.id.btn_submit_rating_d).performClick();
        TestSupport.await(activity::isFinishing);
        assertEquals("Thank you for your rating.", ShadowToast.getTextOfLatestToast());
        // recorded("callrating") lists the requests the portal received on that endpoint; the last
        // entry is the one just sent.
        Map<String, String> sent = portal.recorded("callrating").get(portal.recorded("callrating").size() - 1);
        // Only the prefix of the call sid is checked, because the rest differs for each call.
        assertTrue(sent.get("callsid").startsWith("CA"));
        assertEquals("Clear line", sent.get("call_feedback"));
        // Ratings set as the ints 4 and 5 reach the portal formatted as floats, 4.0 and 5.0.
        assertEquals("4.0", sent.get("call_rating"));
        assertEquals("5.0", sent.get("listner_rating"));
    }

    @Test
    public void callFailsWithoutTokenAndHangUpCloses() {
        grantCallPermissions();
        // Writing an f_Userid the portal does not know, straight into the preferences file, makes
        // the screen end in Call failed.
        RuntimeEnvironment.getApplication().getSharedPreferences("f_user_details", 0).edit().putString("f_Userid", "nobody").commit();
        ActiveCallActivity activity = call();
        TextView status = (TextView) activity.findViewById(R.id.tv_call_status);
        TestSupport.await(() -> "Call failed".contentEquals(status.getText()));
        // Hang-up finishes at once, unlike back, so no wait is needed.
        activity.findViewById(R.id.btn_hang_up).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneStatesBecomeInterruptEvents() {
        // Sets the receiver to idle first, so a phone state left over from an earlier test does
        // not change what the transitions below produce.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        EventBus.getDefault().register(this);
        try {
            Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "555");
            RuntimeEnvironment.getApplication().sendBroadcast(outgoing);
            phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
            phoneState(TelephonyManager.EXTRA_STATE_IDLE);
            // An outgoing call (NEW_OUTGOING_CALL, then OFFHOOK, then IDLE) produces no interrupt
            // events at all.
            assertEquals("[]", interrupts.toString());

            phoneState(TelephonyManager.EXTRA_STATE_RINGING);
            phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
            phoneState(TelephonyManager.EXTRA_STATE_IDLE);
            phoneState(TelephonyManager.EXTRA_STATE_RINGING);
            phoneState(TelephonyManager.EXTRA_STATE_IDLE);
            // Trace: RINGING gives true, OFFHOOK adds nothing, IDLE gives false; a missed call
            // (RINGING then IDLE) gives the same pair again.
            assertEquals("[true, false, true, false]", interrupts.toString());
        } finally {
            // Unregistering in finally removes this instance from the default bus even if an
            // assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void callPermissionsDeniedOrGrantedWhenAsked() {
        // No call permissions are granted here, so setup makes the screen request all three.
        ActiveCallActivity denied = call();
        assertEquals(Arrays.asList(CALL_PERMISSIONS), Arrays.asList(shadowOf(denied).getLastRequestedPermission().requestedPermissions));
        // A single DENIED among the results under request code 1 makes the screen give up: it
        // shows a toast and finishes.
        denied.onRequestPermissionsResult(1, CALL_PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // The looper is idled before checking, so anything the result handler posted has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The call needs the microphone and phone call permissions.", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());

        ActiveCallActivity granted = call();
        assertEquals(Arrays.asList(CALL_PERMISSIONS), Arrays.asList(shadowOf(granted).getLastRequestedPermission().requestedPermissions));
        // A screen opened again while the request is pending waits for that request's answer.
        ActiveCallActivity again = call();
        assertNull(shadowOf(again).getLastRequestedPermission());
        grantCallPermissions();
        // An all-zero int array means every permission is granted, since PERMISSION_GRANTED is 0;
        // answering only the later screen must still let both connect.
        again.onRequestPermissionsResult(1, CALL_PERMISSIONS, new int[CALL_PERMISSIONS.length]);
        for (ActiveCallActivity screen : new ActiveCallActivity[]{granted, again}) {
            TextView status = (TextView) screen.findViewById(R.id.tv_call_status);
            // Both screens reach Connected, so the single answer also reached the screen that made
            // the pending request.
            TestSupport.await(() -> "Connected".contentEquals(status.getText()));
        }
    }

    @Subscribe
    public void onEvent(IntruptCallback callback) {
        // Records the flag each IntruptCallback carries; as the assertions show, it is true when a
        // phone call starts ringing and false when the phone returns to idle.
        interrupts.add(callback.getInterrupt());
    }

    private static void grantCallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PERMISSIONS);
    }

    private ActiveCallActivity call() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveCallActivity.class)
                .putExtra("f_user_email", "anna.tutor@example.com").putExtra("f_user_name", "Anna")
                .putExtra("f_listner_image", "").putExtra("f_listner_id", "1");
        // setup() runs create, start, postCreate, resume and visible, so whatever the screen does
        // on creation and resume has begun before this returns.
        return Robolectric.buildActivity(ActiveCallActivity.class, intent).setup().get();
    }

    private static void phoneState(String state) {
        // Sent through the application so that every receiver registered for the phone-state
        // action gets it; the incoming number is fixed and never asserted.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "555"));
        // Robolectric delivers broadcasts through the main looper, so idling is what makes the
        // receivers run before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
