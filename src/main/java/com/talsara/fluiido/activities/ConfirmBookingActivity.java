/*
 * Shows the booking summary for a call with a listener and settles how it is paid before moving on
 * to CallRequestActivity. onCreate reads the intent extras and the stored user details, fills the
 * texts, then goes on at once if userBalance is positive, or else asks the server for a stored
 * card, which fills the card fields and skips ahead when the wallet balance is positive.
 * Confirming needs the terms box. With the stored-card box ticked, CommonCall.makePayment runs and
 * a PaymentCallback arrives over EventBus, which is subscribed only between onResume and onPause.
 * Without it, PaymentActivity starts with request code 106. Every forward path ends in
 * openCallRequest, which finishes this activity.
 */
package com.talsara.fluiido.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talsara.fluiido.callbacks.PaymentCallback;
import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.ApiInterface;
import com.talsara.fluiido.network.CommonCall;
import com.talsara.fluiido.network.Responces.CheckRecResponse;
import com.talsara.fluiido.network.Responces.CommonResponse;
import com.talsara.fluiido.network.WebViewActivity;
import com.talsara.fluiido.utils.CustomToast;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.talsara.fluiido.utils.Progress;
import com.talsara.fluiido.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmBookingActivity extends AppCompatActivity {
    /**
     * Listener id, caller name, email and listener image all come from the intent extras and are
     * passed on unchanged to CallRequestActivity.
     */
    private String id, uName, email, listenerImage;
    private String callerPrice, userEmail, userId;
    /**
     * userBalance comes from the extras and chooses the first branch in onCreate; remainingCredits
     * is the wallet balance from checkShopper.
     */
    private int remainingCredits, userBalance;
    /**
     * Stored-card details from checkShopper; they stay null if that call is never made or fails.
     */
    private String cardType, cardExpMonth, cardExpYear;
    private String cardLastFour, cardIdentifier, cardToken;
    /**
     * Kept so the anonymous callbacks and spans can reach the activity as a Context.
     */
    private ConfirmBookingActivity activity;
    private ApiInterface apiInterface;
    private Progress progressDialog;
    private PreferenceHelper preferenceHelper;
    private MixpanelAPI mixpanel;
    private CustomToast toast;
    private Bundle extras;

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.tvListnerCb)
    TextView tvListnerCb;
    @Bind(R.id.tvCallPriceCb)
    TextView tvCallPriceCb;
    @Bind(R.id.chkAgreeB)
    AppCompatCheckBox chkAgreeB;
    @Bind(R.id.btnConfirmBooking)
    Button btnConfirmBooking;
    @Bind(R.id.btnCancelCb)
    Button btnCancelCb;
    @Bind(R.id.tvContent)
    TextView tvContent;
    @Bind(R.id.chkPrePaymentB)
    AppCompatCheckBox chkPrePaymentB;
    @Bind(R.id.llPrePayment)
    LinearLayout llPrePayment;
    @Bind(R.id.imgDelete)
    ImageView imgDelete;
    @Bind(R.id.tvAgree)
    TextView tvAgree;

    @Override
    protected void onDestroy() {
        // Sends any queued analytics events, including the Call_canceled event from onBackPressed,
        // before the activity goes away.
        mixpanel.flush();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_booking);
        // Binding has to follow setContentView because the views are looked up in the inflated
        // layout, and setSupportActionBar needs the bound toolbar.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        extras = getIntent().getExtras();
        // Without extras the strings stay null and userBalance stays 0, so onCreate takes the
        // checkPreviousTransaction branch.
        if (extras != null) {
            id = extras.getString("f_listner_id", "");
            uName = extras.getString("f_caller_name", "");
            email = extras.getString("f_caller_email", "");
            callerPrice = extras.getString("f_caller_price", "");
            // The balance arrives as a String extra but is sent on to CallRequestActivity as an
            // int.
            userBalance = Integer.parseInt(extras.getString("f_user_balance", ""));
            listenerImage = extras.getString("f_listner_image", "");
        }

        activity = this;
        progressDialog = new Progress(activity);
        toast = new CustomToast(activity, R.id.custom_toast_layout);
        // The f_user_details store supplies the email, user id, API key and name used by the
        // server calls and analytics here.
        preferenceHelper = new PreferenceHelper(activity, "f_user_details");
        userEmail = preferenceHelper.getString("f_Emaiid", "");
        userId = preferenceHelper.getString("f_Userid", "");

        mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");

        // The first sentence is drawn in black and the second in the primary colour, so the
        // payment condition stands out.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        messageStart = "Yippee! Tutor has accepted your request and will call you ";
        messageStartSpan = new SpannableString(messageStart);
        messageStartSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, messageStart.length(), 0);
        spanBuilder.append(messageStartSpan);
        messageEnd = "once you have completed the payment process.";
        messageEndSpan = new SpannableString(messageEnd);
        messageEndSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, messageEnd.length(), 0);
        spanBuilder.append(messageEndSpan);
        tvContent.setText(spanBuilder, TextView.BufferType.SPANNABLE);

        // The price string is shown as received; for example, "4.99" reads "$4.99 for 15 min".
        tvCallPriceCb.setText("$" + callerPrice + " for 15 min");
        tvListnerCb.setText(uName);

        SpannableStringBuilder termsSpanBuilder = new SpannableStringBuilder();

        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(activity, WebViewActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorPrimary));
            }
        };
        String TsandCs = getResources().getString(R.string.AgreeTermsCondition);
        SpannableString TsandCsSS = new SpannableString(TsandCs);
        TsandCsSS.setSpan(termsClickableSpan, 0, TsandCs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsSpanBuilder.append(TsandCsSS);
        // The underlined phrase comes from the HTML u tag, and the tap listener below opens the
        // terms page on a tap anywhere in the view.
        tvAgree.setText(Html.fromHtml("I agree to the <u>Terms &amp; Conditions </u>and remember the card details for future payments."));
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, WebViewActivity.class));
            }
        });

        // A positive balance skips payment entirely; otherwise the server is asked whether a card
        // is already stored.
        if (userBalance > 0) {
            openCallRequest();
        } else checkPreviousTransaction();
    }

    /**
     * The progress dialog is dismissed on every outcome, either in onResponse or in onFailure.
     */
    private void checkPreviousTransaction() {
        progressDialog.createDialog(false);
        progressDialog.setMessage("Checking previous transaction...");
        progressDialog.showDialog();

        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The stored API key identifies the user; with no key saved, an empty string is sent.
        Call<CheckRecResponse> call = apiInterface.checkShopper(preferenceHelper.getString("f_APIkey", ""));
        call.enqueue(new Callback<CheckRecResponse>() {
            @Override
            public void onResponse(Call<CheckRecResponse> call, Response<CheckRecResponse> response) {
                progressDialog.dismissDialog();
                CheckRecResponse data = response.body();
                // The body is read only for HTTP 200; any other status shows the bad-request
                // message with the code.
                if (response.code() == 200) {
                    if (!data.isError()) {
                        // The card fields stay set for confirmBooking; cardToken is the value
                        // passed to makePayment.
                        llPrePayment.setVisibility(View.VISIBLE);
                        cardType = data.getCardType();
                        cardExpMonth = data.getExpMonth();
                        cardExpYear = data.getExpYear();
                        cardLastFour = data.getLast4Digit();
                        cardIdentifier = data.getShopperId();
                        cardToken = data.getCustomerId();
                        chkPrePaymentB.setText(cardType + "...." + cardLastFour + "  exp. " + cardExpMonth + "/" + cardExpYear);
                        // The wallet balance arrives as a String. A positive value skips payment;
                        // zero or less leaves the user here with the stored card offered in the
                        // prepayment row.
                        remainingCredits = Integer.parseInt(data.getWalletBalance());
                        if (remainingCredits > 0) openCallRequest();
                    } else {
                        toast.showWarning(data.getMessage());
                    }
                } else {
                    toast.showNetworkFailure(getString(R.string.error_bad_request), response.code());
                }
            }

            @Override
            public void onFailure(Call<CheckRecResponse> call, Throwable t) {
                progressDialog.dismissDialog();
                toast.showNoInternetToast();
            }
        });
    }

    /**
     * A single handler serves all three bound buttons and dispatches on the view id.
     */
    @OnClick({R.id.btnConfirmBooking, R.id.btnCancelCb, R.id.imgDelete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirmBooking:
                confirmBooking();
                break;
            case R.id.btnCancelCb:
                // Cancel goes through onBackPressed, so it is tracked the same way as the system
                // back key.
                onBackPressed();
                break;
            case R.id.imgDelete:
                deleteExistingCard();
                break;
        }
    }


    SpannableString messageStartSpan, messageEndSpan;
    String messageStart, messageEnd;

    /**
     * Sends the cancellation to analytics with the user's email and name. A JSON error is only
     * logged, and leaving the screen still goes ahead.
     */
    @Override
    public void onBackPressed() {
        JSONObject properties = null;
        try {
            properties = new JSONObject();
            properties.put("From_email", userEmail);
            properties.put("From", preferenceHelper.getString("f_Name", ""));
            mixpanel.track("Call_canceled", properties);
        } catch (JSONException e) {
            Log.e("ConfirmBookingActivity", "Unable to add properties to JSONObject", e);

        }
        super.onBackPressed();

    }

    /**
     * Success hides and unticks the prepayment row, so booking goes on with a new card; the card
     * fields loaded earlier keep their values.
     */
    private void deleteExistingCard() {
        progressDialog.createDialog(false);
        progressDialog.setMessage("Deleting existing card...");
        progressDialog.showDialog();
        // A new service instance is created for each call, as in checkPreviousTransaction.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<CommonResponse> call = apiInterface.deleteShopper(preferenceHelper.getString("f_APIkey", ""));
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressDialog.dismissDialog();
                CommonResponse data = response.body();
                if (response.code() == 200) {
                    // Only a 200 response whose error flag is false hides the prepayment row; a
                    // server error leaves the card on offer.
                    if (!data.isError()) {
                        toast.showSuccess("Delete Existing card Successfully.");
                        llPrePayment.setVisibility(View.GONE);
                        chkPrePaymentB.setChecked(false);
                    } else {
                        toast.showWarning(data.getMessage());
                    }
                } else {
                    toast.showNetworkFailure(getString(R.string.error_bad_request), response.code());
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                progressDialog.dismissDialog();
                toast.showNoInternetToast();
            }
        });
    }

    /**
     * The terms box is checked first, so no payment path starts without it; the stored-card box
     * then chooses between the two payment paths.
     */
    private void confirmBooking() {
        if (chkAgreeB.isChecked()) {
            if (chkPrePaymentB.isChecked()) {
                // price converted to cents
                float amount = Math.round(Float.parseFloat(callerPrice) * 100.0F);
                // The amount is a float of whole cents; for example, "12.5" gives 1250.0. The
                // result arrives later as a PaymentCallback in onEvent, not as a return value.
                CommonCall.makePayment(activity, preferenceHelper.getString("f_APIkey", ""), amount, userEmail, cardToken, userId);
            } else {
                // Cents as a whole-number string, rounded to the nearest cent, so "4.99" gives "499".
                startActivityForResult(new Intent(activity, PaymentActivity.class)
                        .putExtra("f_amount", String.valueOf(Math.round(Float.parseFloat(callerPrice) * 100.0F))), 106);
            }

        } else
            Toast.makeText(activity, "Please accept the terms and conditions.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fires only while registered, between onResume and onPause. An unpaid callback is ignored, so
     * the user stays here and can try again.
     */
    @Subscribe
    public void onEvent(PaymentCallback callback) {
        if (callback.getPaid()) {
            openCallRequest();
        }
    }

    /**
     * finish removes this screen from the back stack, so Back from the call request does not
     * return to the payment step.
     */
    private void openCallRequest() {
        startActivity(new Intent(activity, CallRequestActivity.class)
                .putExtra("f_user_balance", userBalance)
                .putExtra("f_caller_price", callerPrice)
                .putExtra("f_user_email", email)
                .putExtra("f_user_name", uName)
                .putExtra("f_listner_image", listenerImage)
                .putExtra("f_listner_id", id)
        );
        finish();
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the register call in onResume; registering twice in a row
        // would fail, so the two must stay balanced.
        EventBus.getDefault().unregister(this);
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

    }

    /**
     * Only request code 106 from PaymentActivity moves on. RESULT_CANCELED shows a toast for any
     * request code, and other result codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 106) {
                openCallRequest();
            }
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }
}
