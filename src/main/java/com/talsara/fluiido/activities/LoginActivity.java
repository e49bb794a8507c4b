/*
 * Logs in with email and password and sends the user to the next screen. onClick checks both
 * fields before login sends them with the FCM token and the device's time zone id. A successful
 * answer is stored in the "f_user_details" preferences that the other screens read, after which
 * this activity replaces itself with the next screen. fcmId is reloaded from preferences on every
 * resume and can be replaced by an FcmIdCallback event while the screen is in front.
 */
package com.talsara.fluiido.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;
import com.talsara.fluiido.R;
import com.talsara.fluiido.callbacks.FcmIdCallback;
import com.talsara.fluiido.customViews.PasswordView;
import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.ApiInterface;
import com.talsara.fluiido.network.Responces.LoginResponse;
import com.talsara.fluiido.utils.CustomToast;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.talsara.fluiido.utils.Progress;
import com.talsara.fluiido.utils.Utils;

import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs the client in and stores the session in "f_user_details". A profile still at progress "1"
 * goes on to SignUp2Activity, any other to MainActivity.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private LoginActivity activity;
    private EditText etEmail;
    private PasswordView etPassword;
    private Utils utils;
    private Progress progress;
    private CustomToast toast;
    private PreferenceHelper preferenceHelper;
    /**
     * Empty string when no token has been stored; it is sent as it is.
     */
    private String fcmId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        activity = this;
        utils = new Utils(activity);
        progress = new Progress(activity);
        toast = new CustomToast(activity, R.id.custom_toast_layout);
        preferenceHelper = new PreferenceHelper(activity, "f_user_details");

        etEmail = (EditText) findViewById(R.id.et_email_l);
        etPassword = (PasswordView) findViewById(R.id.et_password_l);
        utils.disableSelectionActions(etPassword);

        findViewById(R.id.btn_login_l).setOnClickListener(this);
        findViewById(R.id.tv_forgot_l).setOnClickListener(this);
        findViewById(R.id.tv_signup_l).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_l:
                // && stops at the first failure, so only the first bad field gets the error and
                // the keyboard.
                if (isEmailValid() && isPasswordValid()) {
                    // The email is trimmed, the password is not, so spaces in it count.
                    login(etEmail.getText().toString().trim(), etPassword.getText().toString());
                }
                break;
            case R.id.tv_forgot_l:
                startActivity(new Intent(activity, ForgotPasswordActivity.class));
                break;
            case R.id.tv_signup_l:
                startActivity(new Intent(activity, SignUp1Activity.class));
                break;
        }
    }

    private void login(final String email, final String password) {
        utils.hideKeyboard();
        progress.createDialog(false);
        progress.setMessage("Logging in ...");
        progress.showDialog();

        Call<LoginResponse> call = ApiClient.getClient().create(ApiInterface.class)
                .login(email, password, 3, fcmId, TimeZone.getDefault().getID());
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                progress.dismissDialog();
                LoginResponse loginResponse = response.body();
                // On 200 the body is used without a null check; the error flag inside it decides
                // between success and a warning.
                if (response.code() == 200) {
                    if (!loginResponse.isError()) {
                        LoginResponse.DataEntity data = loginResponse.getData();
                        // All session values are set between beginEdit and commitEdit and saved
                        // together.
                        preferenceHelper.beginEdit();
                        preferenceHelper.setString("f_APIkey", data.getAuthKey());
                        preferenceHelper.setString("f_Userid", data.getId());
                        preferenceHelper.setString("f_Emaiid", email);
                        preferenceHelper.setString("f_Name", data.getUserName());
                        // What is stored is the value hashPassword derives from the email and the
                        // password, not the typed password.
                        preferenceHelper.setString("f_password", Utils.hashPassword(email, password));
                        // The progress arrives as a string; it is stored as an int and compared as
                        // a string below.
                        preferenceHelper.setInt("f_Progress", Integer.parseInt(data.getProfileProgress()));
                        preferenceHelper.commitEdit();

                        //Global FCM topic
                        FirebaseMessaging.getInstance().subscribeToTopic("f_global");

                        // Progress "1" goes to SignUp2Activity with the email so the profile can
                        // be completed; any other value goes to MainActivity.
                        if (data.getProfileProgress().equals("1")) {
                            startActivity(new Intent(activity, SignUp2Activity.class).putExtra("f_user_email", email));
                        } else {
                            startActivity(new Intent(activity, MainActivity.class));
                        }
                        // Finished so that back from the next screen does not return to the login
                        // form.
                        finish();
                    } else {
                        toast.showWarning(loginResponse.getMessage());
                    }
                } else {
                    toast.showNetworkFailure(getString(R.string.network_failure), response.code());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                progress.dismissDialog();
                toast.showNoInternetToast();
            }
        });
    }

    private boolean isEmailValid() {
        String mail = etEmail.getText().toString().trim();
        // The empty check runs first, so isValidEmail never sees an empty string.
        if (mail.isEmpty() || !Utils.isValidEmail(mail)) {
            etEmail.setError(getString(R.string.error_invalid_email));
            utils.focusAndShowKeyboard(etEmail);
            return false;
        }
        return true;
    }

    private boolean isPasswordValid() {
        String password = etPassword.getText().toString();
        if (password.isEmpty()) {
            etPassword.setError(getString(R.string.error_field_required));
            utils.focusAndShowKeyboard(etPassword);
            return false;
        } else if (password.length() < 5) {
            etPassword.setError(getString(R.string.error_invalid_password));
            utils.focusAndShowKeyboard(etPassword);
            return false;
        }
        return true;
    }

    // A refreshed token replaces the stored one for the next login.
    @Subscribe
    public void onEvent(FcmIdCallback fcmIdCallback) {
        // Only arrives between onResume and onPause; it changes the in-memory value that the next
        // login sends.
        fcmId = fcmIdCallback.getFcmId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so a token saved while this screen was away is picked up.
        fcmId = preferenceHelper.getString("f_fcm_id", "");
        // Registered only while in front; events missed while paused are covered by the reload
        // above.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
}
