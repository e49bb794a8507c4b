/*
 * Collects card details through an embedded step-by-step card fragment and sends them, with the
 * amount and the stored user identity, to the server's recurring-payment call. onCreate reads the
 * amount extra and the stored email, id and key, then sets the fragment's page order, accepted
 * issuers and displayed total. When the fragment reports completion, onComplete copies the card
 * fields into this activity's string fields, validateFields checks them in a fixed order, and
 * submitPayment posts them. Every server outcome shows a toast and finishes the activity two
 * seconds later, with RESULT_OK on success or RESULT_CANCELED otherwise.
 */
package com.talsara.fluiido.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.talsara.fluiido.R;
import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.ApiInterface;
import com.talsara.fluiido.network.Responces.CommonResponse;
import com.talsara.fluiido.utils.CustomToast;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.talsara.fluiido.utils.Progress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import movile.com.creditcardguide.ActionOnPayListener;
import movile.com.creditcardguide.CreditCardFragment;
import movile.com.creditcardguide.model.CreditCardPaymentMethod;
import movile.com.creditcardguide.model.IssuerCode;
import movile.com.creditcardguide.model.PaymentMethod;
import movile.com.creditcardguide.model.PurchaseOption;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentActivity extends AppCompatActivity implements ActionOnPayListener {
    private Progress progress;
    private CustomToast toast;
    private Bundle extras;
    /**
     * Card fields start as empty strings so validateFields can call isEmpty on them safely;
     * onComplete overwrites all of them on each completion.
     */
    private String name = "", cardNumber = "", cvv = "", expiryMonth = "", expiryYear = "", email = "";
    private CreditCardFragment creditCardFragment;
    /**
     * Amount exactly as received in the intent extra, in cents; it is sent to the server
     * unconverted, and only the displayed total is divided by 100.
     */
    private String amount;
    private PreferenceHelper preferenceHelper;
    /**
     * Reference to this activity for use inside anonymous callbacks, where this would mean the
     * callback object.
     */
    private PaymentActivity activity;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        ButterKnife.bind(this);
        extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key yields the empty-string default rather than null.
            amount = extras.getString("f_amount", "");
        }

        activity = this;
        progress = new Progress(activity);
        toast = new CustomToast(activity, R.id.custom_toast_layout);

        // Same preference file the sign-up screen writes to; the email, the user id and the API
        // key sent with the payment all come from here.
        preferenceHelper = new PreferenceHelper(activity, "f_user_details");
        email = preferenceHelper.getString("f_Emaiid", "");
        id = preferenceHelper.getString("f_Userid","");

        // The fragment is declared in the layout, so it exists only after setContentView and is
        // looked up by id rather than created here.
        creditCardFragment = (CreditCardFragment) getFragmentManager().findFragmentById(R.id.creditCardFragment);
        // Fixes the entry pages as brand, number, expiry, CVV, then name; next the options and the
        // total in currency units are set, e.g. an extra of "1999" becomes 1999 / 100 = 19.99,
        // formatted with Locale.US so the decimal separator is a dot that Double.parseDouble
        // accepts.
        creditCardFragment.setPagesOrder(CreditCardFragment.Step.FLAG, CreditCardFragment.Step.NUMBER, CreditCardFragment.Step.EXPIRE_DATE, CreditCardFragment.Step.CVV, CreditCardFragment.Step.NAME);
        // The amount extra is in cents
        creditCardFragment.setListPurchaseOptions(buildPurchaseOptions(), Double.parseDouble(String.format(Locale.US, "%.2f", Float.parseFloat(amount) / 100)));
    }

    /**
     * Builds ten credit-card purchase options, one per issuer code, each with the same third
     * argument of 1, in the order they are added.
     */
    private List<PurchaseOption> buildPurchaseOptions() {
        List<PurchaseOption> purchaseOptions = new ArrayList<>();
        purchaseOptions.add(new PurchaseOption(PaymentMethod.Type.CREDIT_CARD, IssuerCode.MASTERCARD, 1));
        purchaseOptions.add(new PurchaseOption(PaymentMethod.Type.CREDIT_CARD, IssuerCode.VISAELECTRON, 1));
        purchaseOptions.add(new PurchaseOption(PaymentMethod.Type.CREDIT_CARD, IssuerCode.VISACREDITO, 1));
        purchaseOptions.add(new PurchaseOption(PaymentMethod.Type.CREDIT_CARD, IssuerCode.AMEX, 1));
        purchaseOptions.add(new PurchaseOption(PaymentMethod.Type.CREDIT_CARD, IssuerCode.DINERS, 1));
        purchaseOptions.add(new PurchaseOption(PaymentMethod.Type.CREDIT_CARD, IssuerCode.NUBANK, 1));
        purchaseOptions.add(new PurchaseOption(PaymentMethod.Type.CREDIT_CARD, IssuerCode.AURA, 1));
        purchaseOptions.add(new PurchaseOption(PaymentMethod.Type.CREDIT_CARD, IssuerCode.ELO, 1));
        purchaseOptions.add(new PurchaseOption(PaymentMethod.Type.CREDIT_CARD, IssuerCode.HIPERCARD, 1));
        purchaseOptions.add(new PurchaseOption(PaymentMethod.Type.CREDIT_CARD, IssuerCode.OTHER, 1));
        return purchaseOptions;
    }

    /**
     * Required by ActionOnPayListener; page changes trigger nothing in this activity.
     */
    @Override
    public void onChangedPage(CreditCardFragment.Step step) {

    }

    /**
     * Called by the fragment when the last page is finished; createToken is not used. The year is
     * prefixed with "20", so a year value of 27 becomes "2027", and the month becomes its decimal
     * string.
     */
    @Override
    public void onComplete(CreditCardPaymentMethod method, boolean createToken) {
        name = method.getCreditCardName();
        cardNumber = method.getCreditCardNumber();
        expiryMonth = String.valueOf(method.getExpireMonth());
        expiryYear = "20" + method.getExpireYear();
        cvv = method.getSecurityCode();
        validateFields();
    }

    /**
     * Checks fields in order and stops at the first failure with a short toast; only when every
     * check passes is the payment submitted, so completion in the fragment leads straight to the
     * request.
     */
    private void validateFields() {
        if (name.isEmpty()) {
            Toast.makeText(this, "Name is Mandatory for payment.", Toast.LENGTH_SHORT).show();
        } else if (cardNumber.isEmpty()) {
            Toast.makeText(this, "Card Number is Mandatory for payment.", Toast.LENGTH_SHORT).show();
        } else if (expiryMonth.isEmpty() && expiryMonth.length() != 2) {
            Toast.makeText(this, "Expiry Month is Mandatory for payment.", Toast.LENGTH_SHORT).show();
        } else if (expiryYear.isEmpty() && expiryYear.length() != 4) {
            Toast.makeText(this, "Expiry Year is Mandatory for payment.", Toast.LENGTH_SHORT).show();
        } else if(cvv.isEmpty()){
            Toast.makeText(this, "CVV/CVC is Mandatory for payment.", Toast.LENGTH_SHORT).show();
        } else {
            submitPayment();
        }
    }

    /**
     * The progress dialog is shown before the request is enqueued so it covers the whole call;
     * each callback branch dismisses it first.
     */
    private void submitPayment() {
        progress.createDialog(false);
        progress.setMessage("Make payment with new Payment details ...");
        progress.showDialog();

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Sends the stored API key, the raw cents amount, the card fields, email and user id, with
        // a trailing 1 passed as is; Retrofit's enqueue runs the request in the background and
        // delivers these callbacks on the main thread.
        apiInterface.createRecurringPayment(preferenceHelper.getString("f_APIkey", ""), amount, expiryMonth, expiryYear, name, cardNumber, cvv, email, id, 1).enqueue(new Callback<CommonResponse>() {

            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progress.dismissDialog();
                CommonResponse commonResponse = response.body();
                // Only HTTP 200 is treated as a reply to read; the parsed body's error flag then
                // decides between success and a server-reported failure.
                if (response.code() == 200) {
                    if (!commonResponse.isError()) {
                        toast.showSuccess("Payment successful.");
                        // The two-second delay lets the success toast be seen before the activity
                        // finishes and returns RESULT_OK to its caller.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent returnIntent = new Intent();
                                activity.setResult(RESULT_OK, returnIntent);
                                activity.finish();
                            }
                        }, 2000);
                    } else {
                        // Server-reported error: its own message is shown and the caller gets
                        // RESULT_CANCELED after the same delay.
                        toast.showWarning(commonResponse.getMessage());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent returnIntent = new Intent();
                                activity.setResult(RESULT_CANCELED, returnIntent);
                                activity.finish();
                            }
                        }, 2000);
                    }
                } else {
                    // Non-200 status: the code is appended to the message, e.g. a 500 shows the
                    // network-failure string followed by " 500".
                    toast.showNetworkFailure(getString(R.string.error_network_failure) + " " + response.code(), response.code());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent returnIntent = new Intent();
                            activity.setResult(RESULT_CANCELED, returnIntent);
                            activity.finish();
                        }
                    }, 2000);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // Transport failure such as no connection; handled like the other failures, with a
                // cancel result after two seconds.
                progress.dismissDialog();
                toast.showNoInternetToast();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent returnIntent = new Intent();
                        activity.setResult(RESULT_CANCELED, returnIntent);
                        activity.finish();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Back is handed to the fragment instead of calling super, so the back key does not finish
     * this activity here; any exit on back depends on the fragment.
     */
    @Override
    public void onBackPressed() {
        creditCardFragment.backPressed();
    }
}
