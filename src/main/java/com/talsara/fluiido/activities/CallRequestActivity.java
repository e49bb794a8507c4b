/*
 * Places a call request to one listener and reacts to the status that listener writes back.
 * onCreate reads both parties' details from the intent, then listenForRequest writes a request
 * node under requests in Firebase Realtime Database and watches it. Status "0" makes
 * sendCallToServer invite the listener and, on success, showCallDialog and startCountdown run a
 * one-minute countdown; "1" stops the countdown and sendCallNotification opens ActiveCallActivity
 * on success; "2" shows the decline reason. If the countdown ends at 00:00, sendMissedCallAlert
 * mails the listener and the activity finishes. The fields requestId, requestListener, dialog and
 * countDownTimer are shared by these steps and torn down by onPause and onDestroy.
 */
package com.talsara.fluiido.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.ApiInterface;
import com.talsara.fluiido.network.Responces.CommonResponse;
import com.talsara.fluiido.utils.CallRequest;
import com.talsara.fluiido.utils.CustomToast;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.talsara.fluiido.utils.Progress;
import com.talsara.fluiido.utils.Utils;
import com.talsara.fluiido.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallRequestActivity extends AppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate through the generated view binder, which must run
     * before setSupportActionBar uses it.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Set once listenForRequest has registered the Firebase listener; the accept and decline
     * branches and onDestroy use it to detach that listener.
     */
    private ValueEventListener requestListener;
    private Bundle extras;
    /**
     * These start as empty strings so they stay non-null when the intent carries no extras.
     */
    private String listenerId = "", userName = "";
    private String callerPrice;
    private int userBalance;
    /**
     * Created by startCountdown only after the server accepts the invite and null until then,
     * hence the null checks before each cancel.
     */
    private CountDownTimer countDownTimer;
    private FirebaseDatabase database;
    private DatabaseReference databaseReference;
    private PreferenceHelper preferences;
    private Progress progress;
    private ApiInterface apiInterface;
    private Utils utils;
    /**
     * Holds this activity for use as a Context inside the anonymous callbacks, where this refers
     * to the callback object.
     */
    private CallRequestActivity activity;
    private String listenerImage;
    private String userEmail;
    private MixpanelAPI mixpanel;
    /**
     * Key of the request node, built in listenForRequest; every later write, read and listener
     * removal uses this same child of requests.
     */
    private String requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_request);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A key missing from the bundle leaves null in the string fields and 0 in the balance.
        extras = getIntent().getExtras();
        if (extras != null) {
            listenerId = extras.getString("f_listner_id");
            userName = extras.getString("f_user_name");
            listenerImage = extras.getString("f_listner_image");
            userEmail = extras.getString("f_user_email");
            callerPrice = extras.getString("f_caller_price");
            userBalance = extras.getInt("f_user_balance");
        }

        activity = this;
        progress = new Progress(activity);
        toast = new CustomToast(activity, R.id.custom_toast_container);
        preferences = new PreferenceHelper(activity, "f_user_details");
        // A placeholder dialog exists before the listener starts, so the status handlers and
        // onPause can call dismiss or isShowing before showCallDialog replaces it.
        dialog = new Dialog(activity, R.style.Theme_Transparent);
        utils = new Utils(activity);
        mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        // write the request node and watch it for the tutor's answer
        listenForRequest(listenerId);

        try {
            // Records the Call_request event, pairing the caller's email and name from preferences
            // with the recipient taken from the extras.
            JSONObject props_checkout = new JSONObject();
            props_checkout.put("From_email", preferences.getString("f_Emaiid", ""));
            props_checkout.put("From", preferences.getString("f_Name", ""));
            props_checkout.put("To_email",  userEmail);
            props_checkout.put("To_name", userName);
            mixpanel.track("Call_request",props_checkout);
        } catch (JSONException e) {
            Log.e("CallRequestActivity", "Unable to add properties to JSONObject", e);
        }
    }

    private void listenForRequest(String listenerId) {
        // Joins the listener id and this user's id, so listener "42" and user "7" give
        // "request-42-7"; one node exists per caller and listener pair, and a new request
        // overwrites the previous one.
        requestId = "request-" + listenerId + "-" + preferences.getString("f_Userid", "");
        database = FirebaseDatabase.getInstance();
        databaseReference = database.getReference();


        // Writes a fresh CallRequest("0", "") to the node; success needs no action because the
        // value listener below drives every next step.
        databaseReference.child("requests").child(requestId).setValue(new CallRequest("0", ""))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                }).addOnFailureListener(new OnFailureListener() {
            // The request could not be written: the screen says so and closes.
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(activity, "Failed : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // Runs with the node's current value when registered and again on every change, so each
        // status the listener writes is handled here in turn.
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue gives null when the node holds no data, which is only logged.
                CallRequest request = dataSnapshot.getValue(CallRequest.class);

                if (request == null) {
                    utils.log("CallRequestActivity", "User data is null!");
                } else {
                    utils.log("CallRequestActivity", "User data is changed!" + request.req_id);
                    // "0" pending, "1" accepted, "2" declined
                    switch (request.req_id) {
                        case "0": {
                            utils.log("CallRequestActivity", "onDataChange: 0");
                            // Pending: asks the server to notify the listener, and a successful
                            // answer there opens the countdown dialog.
                            sendCallToServer(listenerId);
                            break;
                        }
                        case "1": {
                            utils.log("CallRequestActivity", "onDataChange:  1");
                            // Accepted: the dialog and timer stop before the call notification is
                            // sent, so the missed-call path in onFinish cannot also run.
                            dialog.dismiss();
                            if (countDownTimer != null) {
                                utils.log("CallRequestActivity","null timer accept");
                                countDownTimer.cancel();
                            }
                            sendCallNotification();
                            // Detaching here keeps later writes to the node from re-entering this
                            // switch.
                            if (requestListener != null){
                                database.getReference("requests")
                                        .child(requestId)
                                        .limitToLast(10000)
                                        .removeEventListener(requestListener);
                            }
                            break;
                        }
                        case "2": {
                            utils.log("CallRequestActivity", "onDataChange: 2");
                            // A decline with an empty reason skips the dialog and only detaches
                            // the listener.
                            if (!request.req_cancel_reason.isEmpty()) {
                                dialog.dismiss();
                                if (countDownTimer != null) {
                                    utils.log("CallRequestActivity","null timer decline");
                                    countDownTimer.cancel();
                                }
                                AlertDialog.Builder alert_dialog = new AlertDialog.Builder(activity);
                                // Not cancelable, so the only way out is OK, which finishes the
                                // activity.
                                alert_dialog.setCancelable(false);
                                alert_dialog.setTitle("Reason to Decline Call");
                                alert_dialog.setMessage("Tutor has decline your call.\nReason: " + request.req_cancel_reason);
                                alert_dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });

                                // A dialog is shown only while the activity is not finishing;
                                // otherwise the activity is recreated and the break leaves the
                                // switch before the listener is removed.
                                if (!isFinishing()) {
                                    alert_dialog.create().show();
                                    try {
                                        // Call_declined carries the same fields as Call_request
                                        // plus the decline reason.
                                        JSONObject props_checkout = new JSONObject();
                                        props_checkout.put("From_email", preferences.getString("f_Emaiid", ""));
                                        props_checkout.put("From", preferences.getString("f_Name", ""));
                                        props_checkout.put("To_email",  userEmail);
                                        props_checkout.put("To_name", userName);
                                        props_checkout.put("Decline_Reason", request.req_cancel_reason);
                                        mixpanel.track("Call_declined",props_checkout);
                                    } catch (JSONException e) {
                                        Log.e("CallRequestActivity", "Unable to add properties to JSONObject", e);
                                    }
                                } else {
                                    utils.log("CallRequestActivity", "run: from hereeeeeeeeeeeee");
                                    recreate();
                                    break;
                                }
                            }
                            if (requestListener != null){
                                database.getReference("requests")
                                        .child(requestId)
                                        .limitToLast(10000)
                                        .removeEventListener(requestListener);
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Fires when the database refuses or drops the listener; the screen stays open.
                Toast.makeText(activity, "Failed : " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

        };
        // The same path and limitToLast(10000) query is rebuilt for each removal in the accept and
        // decline branches and in onDestroy.
        database.getReference("requests").child(requestId).limitToLast(10000).addValueEventListener(listener);
        // Assigned after the listener is registered; onDestroy removes it.
        requestListener = listener;
    }

    private void sendCallToServer(String listenerId) {
        // Not cancelable, so the spinner stays until a callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Requesting to server...");


        // The spinner and request start only while the activity is not finishing; otherwise it is
        // recreated.
        if (!isFinishing()) {
            progressDialog.show();

            apiInterface = ApiClient.getClient().create(ApiInterface.class);
            // Invites the listener with the stored API key; sendCallNotification calls the same
            // endpoint with false as the last argument.
            Call<CommonResponse> call = apiInterface.sendInviteNotification(
                    preferences.getString("f_APIkey", ""), listenerId, true);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                    // If the activity finished while waiting, it is recreated and this response is
                    // dropped; a spinner that is no longer showing skips this check.
                    if (progressDialog.isShowing()) {
                        if (CallRequestActivity.this.isFinishing()) {
                            recreate();
                            return;
                        } else {
                            progressDialog.dismiss();
                        }
                    }

                    // Only a 200 whose body reports no error opens the countdown; a 200 with the
                    // error flag and any other code both show the server error toast with that
                    // code.
                    if (response.code() == 200) {
                        CommonResponse common = response.body();
                        if (!common.isError()) {
                            showCallDialog();
                        } else {
                            toast.showNetworkFailure(getString(R.string.server_err_text), response.code());
                        }
                    } else {
                        toast.showNetworkFailure(getString(R.string.server_err_text), response.code());
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    // A network failure dismisses the spinner and shows the no-internet toast; the
                    // activity stays open with no countdown.
                    utils.log("CallRequestActivity", "onFailure: " + t.getMessage());
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    toast.showNoInternetToast();
                }
            });
        } else {
            utils.log("CallRequestActivity", "run: from hereeeeeeeeeeeee");
            recreate();
        }
    }

    private CustomToast toast;
    /**
     * Replaced by showCallDialog, so later dismiss calls act on whichever dialog is current.
     */
    private Dialog dialog;
    /**
     * Views inside the countdown dialog, found in showCallDialog and updated by the timer
     * callbacks.
     */
    private TextView timerText;
    private ProgressBar timerProgress;

    private void showCallDialog() {
        // A new dialog replaces the placeholder from onCreate, so the accept and decline branches
        // and onPause dismiss this one.
        dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.call_progress_bar);
        // Neither back nor an outside touch closes it; it ends through the timer, an accept or
        // decline, or onPause.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        timerText = (TextView) dialog.findViewById(R.id.timerText);
        // Looked up before startCountdown, which uses both views at once.
        timerProgress = (ProgressBar) dialog.findViewById(R.id.timerProgress);

        // One minute, since startCountdown takes its argument in minutes.
        startCountdown(1);
        dialog.show();

    }

    private void startCountdown(final int time) {
        // The bar counts seconds and its maximum stays 60 whatever time is passed.
        timerProgress.setMax(60); // 60 seconds (1 minute)
        timerProgress.setProgress(60);

        // time is in minutes, so 1 gives 1 * 60 * 1000 = 60000 ms, with a tick every 500 ms.
        countDownTimer = new CountDownTimer(time * 60 * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down: 59500 ms gives 59, set as the bar's progress
                // and shown as 00:59.
                long seconds = millisUntilFinished / 1000;
                timerProgress.setProgress((int) seconds);
                timerText.setText(String.format("%02d", seconds / 60) + ":" + String.format("%02d", seconds % 60));
            }

            @Override
            public void onFinish() {

                // The missed-call alert goes out only when the last tick displayed 00:00;
                // otherwise the display resets to 1:00 and a full bar, and no new timer is
                // started.
                if (timerText.getText().equals("00:00")) {
                    timerText.setText("STOP");
                    dialog.dismiss();
                    if (countDownTimer != null) {
                        utils.log("CallRequestActivity","null timer finish");
                        countDownTimer.cancel();
                    }
                    sendMissedCallAlert();
                } else {
                    timerText.setText("1:00");
                    timerProgress.setProgress(time * 60);
                }
            }
        }.start();
    }

    private void sendMissedCallAlert() {
        // A new Progress replaces the one from onCreate; the missed-call mail carries the
        // listener's name, email and id along with this user's id.
        progress = new Progress(activity);
        progress.createDialog(false);
        progress.setMessage("Sending Missed call alert to tutor...");

        if (!isFinishing()) {
            progress.showDialog();

            apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<CommonResponse> call = apiInterface.missedCallMail(userName, userEmail,
                    listenerId, preferences.getString("f_Userid", ""));

            try {
                JSONObject props_checkout = new JSONObject();
                props_checkout.put("From_email", preferences.getString("f_Emaiid", ""));
                props_checkout.put("From", preferences.getString("f_Name", ""));
                props_checkout.put("To_email",  userEmail);
                props_checkout.put("To_name", userName);
                mixpanel.track("Missed_call",props_checkout);
            } catch (JSONException e) {
                Log.e("CallRequestActivity", "Unable to add properties to JSONObject", e);
            }

            // The activity finishes once the call completes whatever the response code, and also
            // on failure after a toast.
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    progress.dismissDialog();
                    finish();
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    progress.dismissDialog();
                    Toast.makeText(activity, "Send Notification Failed", Toast.LENGTH_SHORT).show();
                    finish();
                    utils.log("CallRequestActivity", "onFailure: " + t.getMessage());
                }
            });
        } else {
            recreate();
        }
    }

    private void sendCallNotification() {
        // Runs after the listener accepts; the final false argument separates this call from the
        // invite sent in sendCallToServer.
        progress = new Progress(this);
        progress.createDialog(false);
        progress.setMessage("Sending call notification...");

        if (!isFinishing()) {
            progress.showDialog();

            Call<CommonResponse> call = ApiClient.getClient().create(ApiInterface.class).sendInviteNotification(
                    preferences.getString("f_APIkey", ""), listenerId, false);
            call.enqueue(new Callback<CommonResponse>() {

                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                    progress.dismissDialog();
                    // The body is read before the code check but used only for a 200.
                    CommonResponse common = response.body();
                    if (response.code() == 200) {
                        if (!common.isError()) {
                            // On success the active call screen gets the same listener details
                            // this screen received, and this screen finishes; every other outcome
                            // also finishes it after a toast.
                            startActivity(new Intent(activity, ActiveCallActivity.class)
                                    .putExtra("f_user_email", userEmail)
                                    .putExtra("f_user_name", userName)
                                    .putExtra("f_listner_image", listenerImage)
                                    .putExtra("f_listner_id", listenerId));
                            finish();
                        } else {
                            toast.showNetworkFailure(getString(R.string.server_err_text), response.code());
                            finish();
                        }
                    } else {
                        toast.showNetworkFailure(getString(R.string.server_err_text), response.code());
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    progress.dismissDialog();
                    toast.showNoInternetToast();
                    finish();
                }
            });
        } else {
            recreate();
        }
    }


    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        // The countdown is cancelled here only when the screen is off, checked with isInteractive
        // from KITKAT_WATCH on and isScreenOn before it.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? !powerManager.isInteractive() : !powerManager.isScreenOn()) {
            if (countDownTimer != null)
                countDownTimer.cancel();
        }
        // dialog is never null here, because onCreate sets it before any pause can happen.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Runs back handling on each pause, which finishes this activity unless something else
        // handles back first; onDestroy then cancels the timer and detaches the listener.
        onBackPressed();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Sends queued Mixpanel events before the activity goes away. The countdown and the
        // request listener end with it.
        mixpanel.flush();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (requestListener != null) {
            database.getReference("requests").child(requestId).limitToLast(10000).removeEventListener(requestListener);
        }
        super.onDestroy();
    }

}
