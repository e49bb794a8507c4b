/*
 * Lets a user request a password-recovery email from a full-screen form. A tap on recover
 * validates the trimmed email, then sendRecoveryEmail posts it to the forgotPassword endpoint
 * behind a progress dialog. On success the server's message is shown and the screen closes three
 * seconds later. A server error, an unexpected status or a network failure only shows a toast, and
 * the user stays on the form.
 */
package com.talsara.fluiido.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.ApiInterface;
import com.talsara.fluiido.network.Responces.CommonResponse;
import com.talsara.fluiido.utils.Progress;
import com.talsara.fluiido.utils.Utils;

import com.talsara.fluiido.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    private ForgotPasswordActivity activity;
    private Progress progressDialog;
    private Utils utils;

    @Bind(R.id.etEmailF)
    EditText etEmailF;
    @Bind(R.id.btnRecover)
    Button btnRecover;
    @Bind(R.id.btnBack)
    Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the no-title request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_forgot_password);
        ButterKnife.bind(this);
        activity = this;
        progressDialog = new Progress(activity);
        utils = new Utils(activity);
    }

    private void sendRecoveryEmail() {
        // Hiding the keyboard first keeps it from covering the dialog and the result toast.
        utils.hideKeyboard();
        progressDialog.createDialog(false);
        progressDialog.setMessage("Verifying your account ...");
        progressDialog.showDialog();

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The trimmed text is sent, the same value validateEmail checked, so surrounding spaces
        // never reach the server.
        Call<CommonResponse> call = apiInterface.forgotPassword(etEmailF.getText().toString().trim());
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call,
                                   Response<CommonResponse> response) {
                progressDialog.dismissDialog();
                // Only a 200 response's body is read; the error flag in it decides between the
                // success path and the error toast.
                if (response.code() == 200) {
                    CommonResponse resetPasswordResponse = response.body();
                    if (!resetPasswordResponse.isError()) {
                        Toast.makeText(activity, resetPasswordResponse.getMessage(), Toast.LENGTH_LONG).show();
                        // The delay leaves the server's message visible before the activity closes
                        // itself.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        }, 3000);
                    } else {
                        //Request Failed, Got Error Response.
                        Toast.makeText(activity, resetPasswordResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //Request failed, got unexpected status code
                    Toast.makeText(activity, "Unexpected Error,Please Contact Customer Care.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // The dialog is dismissed here too, so a network failure never leaves it on
                // screen.
                progressDialog.dismissDialog();
                Toast.makeText(activity, "Seems like you don't have an internet connection,try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick({R.id.btnRecover, R.id.btnBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRecover:
                if (validateEmail()) {
                    sendRecoveryEmail();
                }
                break;
            case R.id.btnBack:
                this.finish();
                break;
        }
    }

    /**
     * Returns true only for non-empty text that Utils.isValidEmail accepts. Otherwise it marks the
     * field with an error and refocuses it with the keyboard. For example, "   " trims to "" and
     * fails the empty check before isValidEmail is reached.
     */
    private boolean validateEmail() {
        String emailStr = this.etEmailF.getText().toString().trim();
        if (!emailStr.isEmpty() && Utils.isValidEmail(emailStr)) {
            return true;
        } else {
            this.etEmailF.setError(this.getString(R.string.EnterValidEmail_Error_message));
            this.utils.focusAndShowKeyboard(this.etEmailF);
        }
        return false;
    }
}
