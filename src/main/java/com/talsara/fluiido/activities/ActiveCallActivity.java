/*
 * Runs one outgoing voice call from start to rating. onCreate reads the callee from the intent
 * extras and asks for permissions. Only once they are granted does fetchToken request a voice
 * token for the stored user id, and connect then places the call to listenerId with it. The call
 * listener keeps activeCall and callSid up to date, and onDisconnected opens the rating dialog,
 * whose submit sends the rating and finishes the screen. While the call is live, IntruptCallback
 * events from the EventBus put it on hold and take it off again.
 */
package com.talsara.fluiido.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.talsara.fluiido.R;
import com.talsara.fluiido.call.ClientProfile;
import com.talsara.fluiido.call.IntruptCallback;
import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.ApiInterface;
import com.talsara.fluiido.network.Responces.CommonResponse;
import com.talsara.fluiido.network.Responces.TokenResponse;
import com.talsara.fluiido.premissionManager.PermissionsManager;
import com.talsara.fluiido.premissionManager.PermissionsResultAction;
import com.talsara.fluiido.utils.CustomToast;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.talsara.fluiido.utils.Progress;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.Voice;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * The voice call with a tutor: microphone and phone-state permissions, a token for the caller,
 * the call itself, hold while a phone call rings, hang-up, then the call rating.
 */
public class ActiveCallActivity extends AppCompatActivity {

    private ActiveCallActivity activity;
    private Progress progress;
    private CustomToast toast;
    private PreferenceHelper preferences;
    private ClientProfile clientProfile;
    private String listenerId;
    private TextView tvCallStatus;
    private Chronometer chronoCall;
    /**
     * Non-null only from a successful Voice.call until the call fails or ends; onBackPressed and
     * onEvent use it to tell whether there is a call to act on.
     */
    private Call activeCall;
    /**
     * Sent with the rating. It is read from the call on connect and again on disconnect, and the
     * rating dialog opens only from onDisconnected, so the rating carries the value of the call
     * that just ended.
     */
    private String callSid;
    /**
     * Kept here because PermissionsManager holds its actions only weakly.
     */
    private PermissionsResultAction callPermissionAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_call);

        activity = this;
        progress = new Progress(activity);
        toast = new CustomToast(activity, R.id.custom_toast_layout);
        preferences = new PreferenceHelper(activity, "f_user_details");
        // The stored user id is written by LoginActivity; with no one logged in it is the empty
        // string. Its name is what fetchToken asks a token for.
        clientProfile = new ClientProfile(preferences.getString("f_Userid", ""), true, true);

        Bundle extras = getIntent().getExtras();
        // Without extras the name shows empty, Glide gets a null image, and listenerId stays null,
        // which then goes out as the call's "to" parameter.
        String userName = "", listenerImage = null;
        if (extras != null) {
            listenerId = extras.getString("f_listner_id");
            userName = extras.getString("f_user_name");
            listenerImage = extras.getString("f_listner_image");
        }

        ((TextView) findViewById(R.id.tv_listner_name_call)).setText(userName);
        Glide.with(activity).load(listenerImage).centerCrop().into((ImageView) findViewById(R.id.img_listner_call));
        tvCallStatus = (TextView) findViewById(R.id.tv_call_status);
        chronoCall = (Chronometer) findViewById(R.id.chrono_call);

        findViewById(R.id.btn_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hang-up reuses the back handling, so both end the call the same way.
                onBackPressed();
            }
        });

        // Registered for the whole screen, since a phone call puts it in the background.
        EventBus.getDefault().register(this);

        // Every permission the manifest names: the microphone, and the phone state that CallReceiver
        // needs to hold the call while a phone call rings.
        callPermissionAction = new PermissionsResultAction() {
            @Override
            public void onGranted() {
                fetchToken();
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(activity, "The call needs the microphone and phone call permissions.", Toast.LENGTH_SHORT).show();
                finish();
            }
        };
        // The manager answers through onRequestPermissionsResult below, which then calls onGranted
        // or onDenied on callPermissionAction.
        PermissionsManager.getInstance().requestPermissions(activity, callPermissionAction);
    }

    /**
     * Back does what the hang-up button does: without a call there is nothing to rate; otherwise
     * onDisconnected opens the rating.
     */
    @Override
    public void onBackPressed() {
        if (activeCall != null) {
            activeCall.disconnect();
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding is required: without it callPermissionAction never hears the result and no
        // token is fetched. The request code is not used.
        PermissionsManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    private void fetchToken() {
        progress.createDialog(false);
        progress.setMessage("Connecting ...");
        // The dialog covers the wait and is dismissed in both callbacks below.
        progress.showDialog();

        ApiClient.getClient().create(ApiInterface.class).twilioToken(clientProfile.getName())
                .enqueue(new Callback<TokenResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<TokenResponse> call, Response<TokenResponse> response) {
                        progress.dismissDialog();
                        // Only 200 counts as success, and on 200 the body is used without a null
                        // check. Any other code shows the code in a network-failure toast and
                        // leaves the screen without a call; back then finishes it because
                        // activeCall is still null.
                        if (response.code() == 200) {
                            connect(response.body().getToken());
                        } else {
                            toast.showNetworkFailure(getString(R.string.network_failure), response.code());
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<TokenResponse> call, Throwable t) {
                        progress.dismissDialog();
                        // As with a failed response, no call is placed, and back simply closes the
                        // screen.
                        toast.showNoInternetToast();
                    }
                });
    }

    private void connect(String token) {
        Map<String, String> params = new HashMap<>();
        // The listener id is the only parameter sent with the call.
        params.put("to", listenerId);
        tvCallStatus.setText("Calling ...");
        activeCall = Voice.call(activity, token, params, new Call.Listener() {
            @Override
            public void onConnected(Call call) {
                callSid = call.getSid();
                tvCallStatus.setText("Connected");
                // The base is set at connect time, so the time spent ringing is not counted in the
                // shown duration.
                chronoCall.setBase(SystemClock.elapsedRealtime());
                chronoCall.start();
            }

            @Override
            public void onConnectFailure(Call call, CallException e) {
                // Cleared so that back finishes the screen directly; a call that never connected
                // gets no rating.
                activeCall = null;
                tvCallStatus.setText("Call failed");
                toast.showWarning(e.getMessage());
            }

            @Override
            public void onDisconnected(Call call, CallException e) {
                // Cleared first, so hold events arriving after the end do nothing and the hang-up
                // path no longer disconnects.
                activeCall = null;
                callSid = call.getSid();
                chronoCall.stop();
                tvCallStatus.setText("Call ended");
                // From here the dialog cannot be cancelled, so submitting the rating is the only
                // way off this screen.
                showRatingDialog();
            }
        });
    }

    // CallReceiver posts true while a phone call rings or is on, false when it ends.
    @Subscribe
    public void onEvent(IntruptCallback intruptCallback) {
        if (activeCall != null) {
            // true holds the call while the phone call is on, false resumes it; the status text
            // follows the same flag.
            activeCall.hold(intruptCallback.getInterrupt());
            tvCallStatus.setText(intruptCallback.getInterrupt() ? "On hold" : "Connected");
        }
    }

    private void showRatingDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle("Rate your call");
        dialog.setContentView(R.layout.dialog_call_rating);
        // Not cancellable, so back and touches outside do not close it and every ended call passes
        // through sendRating.
        dialog.setCancelable(false);

        final SimpleRatingBar ratingCall = (SimpleRatingBar) dialog.findViewById(R.id.rating_call_d);
        final SimpleRatingBar ratingListner = (SimpleRatingBar) dialog.findViewById(R.id.rating_listner_d);
        final EditText etCallFeedback = (EditText) dialog.findViewById(R.id.et_call_feedback_d);
        final EditText etListnerFeedback = (EditText) dialog.findViewById(R.id.et_listner_feedback_d);

        dialog.findViewById(R.id.btn_submit_rating_d).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the request so the dialog's window is already gone when
                // sendRating finishes the activity.
                dialog.dismiss();
                // Empty feedback boxes are sent as empty strings; the ratings come straight from
                // the bars as floats.
                sendRating(etCallFeedback.getText().toString(), etListnerFeedback.getText().toString(),
                        ratingCall.getRating(), ratingListner.getRating());
            }
        });
        dialog.show();
    }

    /**
     * The screen closes whatever the answer; a plain Toast outlives it.
     */
    private void sendRating(String callFeedback, String listenerFeedback, float callRating, float listenerRating) {
        progress.createDialog(false);
        progress.setMessage("Sending rating ...");
        progress.showDialog();

        ApiClient.getClient().create(ApiInterface.class)
                .callRating(callFeedback, listenerFeedback, callRating, listenerRating, callSid)
                .enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<CommonResponse> call, Response<CommonResponse> response) {
                        progress.dismissDialog();
                        CommonResponse ratingResponse = response.body();
                        // A 200 whose body carries the error flag counts as a failure and shows
                        // the same message as a non-200 code.
                        if (response.code() == 200 && !ratingResponse.isError()) {
                            Toast.makeText(activity, "Thank you for your rating.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
                        }
                        // The screen closes whether or not the rating was accepted.
                        finish();
                    }

                    @Override
                    public void onFailure(retrofit2.Call<CommonResponse> call, Throwable t) {
                        progress.dismissDialog();
                        Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the register in onCreate, so hold events keep arriving while
        // the screen is paused during a phone call.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
