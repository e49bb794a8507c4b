/*
 * Drives the confirm-booking and payment screens against the local portal's billing endpoints.
 * Each test signs in a new client and reads back its email. booking(balance) opens
 * ConfirmBookingActivity for one fixed listener at a price of 4.99, and payment() opens
 * PaymentActivity for an amount of 499. Whether the portal accepts charges is a switch on the
 * shared PortalServer: saveCard() turns it on only around its own request, and tearDown() turns it
 * off after every test. assertCallRequestOpened() checks the common end state, in which the
 * booking screen starts CallRequestActivity for the same listener and finishes.
 */
package com.talsara.fluiido.activities;

import static com.talsara.fluiido.TestSupport.click;
import static com.talsara.fluiido.TestSupport.notice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talsara.fluiido.R;
import com.talsara.fluiido.TestSupport;
import com.talsara.fluiido.network.Responces.LoginResponse;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import movile.com.creditcardguide.CreditCardFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import portal.PortalServer;

/** Confirm booking and pay with a new card, against the portal's billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookingAndPaymentTest {

    private PortalServer portal;
    private LoginResponse.DataEntity client;
    private String email;

    @Before
    public void setUp() throws IOException {
        portal = TestSupport.portal();
        client = TestSupport.signedInClient();
        // Read back from preferences, where signedInClient stored it, to compare with the client
        // the portal records for a charge.
        email = RuntimeEnvironment.getApplication().getSharedPreferences("f_user_details", 0).getString("f_Emaiid", "");
    }

    @After
    public void tearDown() {
        // The portal is shared by all test classes in the JVM, so a test that turned payments on
        // must not leave them on for the next one.
        portal.setPaymentsAccepted(false);
    }

    @Test
    public void newCardBookingNeedsTermsThenOpensPaymentAndCallRequest() {
        ConfirmBookingActivity activity = booking("0");
        // With no saved card, the screen says so in its notice and keeps the prepayment row
        // hidden.
        TestSupport.await(() -> notice(activity).contains("No saved card."));
        assertEquals(View.GONE, activity.findViewById(R.id.llPrePayment).getVisibility());
        assertTrue(TestSupport.texts(activity.findViewById(R.id.tvCallPriceCb)).contains("$4.99 for 15 min"));

        click(activity.findViewById(R.id.btnConfirmBooking));
        // Without the terms box ticked, confirming only shows a toast and starts nothing.
        assertEquals("Please accept the terms and conditions.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((CheckBox) activity.findViewById(R.id.chkAgreeB)).setChecked(true);
        click(activity.findViewById(R.id.btnConfirmBooking));
        // With a balance of 0 and no saved card, confirming starts the payment screen for a result
        // with request code 106 and passes the price in cents, so 4.99 becomes 499.
        ShadowActivity.IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), payment.intent.getComponent().getClassName());
        assertEquals(106, payment.requestCode);
        assertEquals("499", payment.intent.getStringExtra("f_amount"));
        // The same start is also queued as a plain started activity, so it is drained here;
        // otherwise assertCallRequestOpened would read the payment start instead of the call
        // request.
        shadowOf(activity).getNextStartedActivity();

        // A canceled payment result shows an error toast and leaves the booking open; only
        // RESULT_OK goes on to the call request.
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK, new Intent());
        assertCallRequestOpened(activity);
    }

    @Test
    public void creditSkipsPayment() throws IOException {
        // With a balance of 900, the booking opens the call request without any payment step.
        assertCallRequestOpened(booking("900"));

        // A saved card that is not spent lets a booking with a balance of 0 move on by itself, so
        // the test waits for the start instead of clicking.
        saveCard(false);
        ConfirmBookingActivity activity = booking("0");
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertCallRequestOpened(activity);
    }

    @Test
    public void savedCardIsChargedAfterADecline() throws IOException {
        saveCard(true);
        ConfirmBookingActivity activity = booking("0");
        CheckBox card = (CheckBox) activity.findViewById(R.id.chkPrePaymentB);
        // The prepayment row appears only once the portal reports the saved card, so the test
        // waits for it.
        TestSupport.await(() -> activity.findViewById(R.id.llPrePayment).getVisibility() == View.VISIBLE);
        // The label shows the saved card's brand, last digits and expiry.
        assertEquals("Visa....4242  exp. 12/2030", card.getText().toString());
        card.setChecked(true);
        ((CheckBox) activity.findViewById(R.id.chkAgreeB)).setChecked(true);

        click(activity.findViewById(R.id.btnConfirmBooking));
        // Payments are off here, so charging the saved card is declined.
        TestSupport.await(() -> notice(activity).contains("Payment declined."));
        // Moves the clock three seconds past the notice to show that a decline never goes on to
        // the call request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Retrying on the same screen with payments on succeeds; the call request is checked after
        // the clock moves two seconds past the success notice.
        portal.setPaymentsAccepted(true);
        click(activity.findViewById(R.id.btnConfirmBooking));
        TestSupport.await(() -> notice(activity).contains("Payment successful."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertCallRequestOpened(activity);
        // The charge went to the recurring-payment endpoint for this client's email and the same
        // 499 amount.
        Map<String, String> charge = last(portal.recorded("submitRecurringPayment"));
        assertEquals(email, charge.get("client"));
        assertEquals("499", charge.get("amount"));
    }

    @Test
    public void savedCardCanBeDeleted() throws IOException {
        saveCard(true);
        ConfirmBookingActivity activity = booking("0");
        TestSupport.await(() -> activity.findViewById(R.id.llPrePayment).getVisibility() == View.VISIBLE);
        ((CheckBox) activity.findViewById(R.id.chkPrePaymentB)).setChecked(true);
        // Deleting the ticked saved card reports success and hides the row, and the portal then
        // has no shopper for this key, so checkShopper answers with an error.
        click(activity.findViewById(R.id.imgDelete));
        TestSupport.await(() -> notice(activity).contains("Delete Existing card Successfully."));
        assertEquals(View.GONE, activity.findViewById(R.id.llPrePayment).getVisibility());
        assertTrue(TestSupport.api().checkShopper(client.getAuthKey()).execute().body().isError());

        // The deleted card is no longer charged: booking goes on with a new card.
        ((CheckBox) activity.findViewById(R.id.chkAgreeB)).setChecked(true);
        // Once the card is deleted, confirming falls back to the new-card payment screen.
        click(activity.findViewById(R.id.btnConfirmBooking));
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void newCardIsCheckedAndPaid() throws IOException {
        PaymentActivity activity = payment();
        View form = activity.getFragmentManager().findFragmentById(R.id.creditCardFragment).getView();
        // The card form shows the f_amount of 499 as a total of 4.99.
        assertTrue(TestSupport.texts(form).contains("Total: 4.99"));
        // fillCard with an empty name walks every page; the missing name stops payment with a
        // toast, and the screen stays open.
        fillCard(form, "");
        assertEquals("Name is Mandatory for payment.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Only the name is filled in now; the other fields keep what fillCard entered, and one
        // more click on next submits.
        portal.setPaymentsAccepted(true);
        ((EditText) form.findViewWithTag(CreditCardFragment.Step.NAME)).setText("Ann Client");
        click(form.findViewWithTag("next"));
        TestSupport.await(() -> notice(activity).contains("Payment successful."));
        // Two seconds of clock let the screen finish after its notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        // Success returns RESULT_OK to the caller, sends the first charge to the create endpoint
        // with 499, and leaves the portal with a shopper for this client.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("499", last(portal.recorded("createRecurringPayment")).get("amount"));
        assertFalse(TestSupport.api().checkShopper(client.getAuthKey()).execute().body().isError());
    }

    @Test
    public void declinedNewCardReturnsCanceled() {
        PaymentActivity activity = payment();
        View form = activity.getFragmentManager().findFragmentById(R.id.creditCardFragment).getView();
        fillCard(form, "Ann Client");
        TestSupport.await(() -> notice(activity).contains("Payment declined."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        // A declined new card finishes the screen just the same, but with RESULT_CANCELED, which
        // the booking screen treats as a failure.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    private ConfirmBookingActivity booking(String balance) {
        // Fixed listener id 1 and price 4.99; only the balance differs between tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmBookingActivity.class)
                .putExtra("f_listner_id", "1").putExtra("f_caller_name", "Anna")
                .putExtra("f_caller_email", "anna.tutor@example.com").putExtra("f_caller_price", "4.99")
                .putExtra("f_user_balance", balance).putExtra("f_listner_image", "");
        return Robolectric.buildActivity(ConfirmBookingActivity.class, intent).setup().get();
    }

    private PaymentActivity payment() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("f_amount", "499");
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    /** A card saved by an accepted payment; with spent, its credit is used up by a taken call. */
    private void saveCard(boolean spent) throws IOException {
        // Payments are accepted only for this one request, which both charges and stores the card;
        // they are turned off again so each test decides about later charges.
        portal.setPaymentsAccepted(true);
        TestSupport.api().createRecurringPayment(client.getAuthKey(), "250", "12", "2030", "Ann Client",
                "4242424242424242", "123", email, client.getId(), 1).execute();
        portal.setPaymentsAccepted(false);
        if (spent) {
            TestSupport.api().sendInviteNotification(client.getAuthKey(), "1", false).execute();
        }
    }

    private static void fillCard(View form, String name) {
        ((EditText) form.findViewWithTag(CreditCardFragment.Step.NUMBER)).setText("4242 4242 4242 4242");
        ((EditText) form.findViewWithTag(CreditCardFragment.Step.EXPIRE_DATE)).setText("12/30");
        ((EditText) form.findViewWithTag(CreditCardFragment.Step.CVV)).setText("123");
        ((EditText) form.findViewWithTag(CreditCardFragment.Step.NAME)).setText(name);
        // Clicks next once for each Step value, enough to pass every page of the form and reach
        // submission.
        for (int page = 0; page < CreditCardFragment.Step.values().length; page++) {
            click(form.findViewWithTag("next"));
        }
    }

    private static void assertCallRequestOpened(Activity activity) {
        // Takes the next started activity, so any earlier start must already have been drained, as
        // the first test does.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallRequestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("f_listner_id"));
        assertEquals("anna.tutor@example.com", next.getStringExtra("f_user_email"));
        // The booking screen finishes once it has handed over to the call request.
        assertTrue(activity.isFinishing());
    }



    /**
     * Returns the most recent record; throws an index exception if the portal recorded nothing for
     * that endpoint.
     */
    private static Map<String, String> last(List<Map<String, String>> records) {
        return records.get(records.size() - 1);
    }
}
