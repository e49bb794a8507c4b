/*
 * Runs the first sign-up screen: it loads the city list on start, lets the user pick a city from a
 * searchable dialog, validates the form and registers the account. onCreate binds the views and
 * starts loadCities, whose success fills cities and sets cityLoaded; only after that does tapping
 * the city label open showCityDialog, where a pick sets selectedCity. The next button runs the
 * validators in a short-circuit chain, then registerUser and postRegistration send the form. On
 * success an analytics event is tracked, the progress preference is set to 1, and the second
 * sign-up screen opens with the email two seconds later.
 */
package com.talsara.fluiido.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talsara.fluiido.R;
import com.talsara.fluiido.adapters.SearchCityListAdapter;
import com.talsara.fluiido.customViews.PasswordView;
import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.ApiInterface;
import com.talsara.fluiido.network.Responces.City;
import com.talsara.fluiido.network.Responces.CommonResponse;
import com.talsara.fluiido.network.WebViewActivity;
import com.talsara.fluiido.utils.CustomToast;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.talsara.fluiido.utils.Progress;
import com.talsara.fluiido.utils.Utils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUp1Activity extends AppCompatActivity {

    /**
     * Bound fields are package-private rather than private because the generated binder assigns
     * them directly.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.et_nameR)
    EditText etNameR;
    @Bind(R.id.et_emailR)
    EditText etEmailR;
    @Bind(R.id.et_passwordR)
    PasswordView etPasswordR;
    @Bind(R.id.et_cnf_passwrodR)
    PasswordView etCnfPasswrodR;
    @Bind(R.id.switch_genderR)
    ToggleSwitch switchGenderR;
    @Bind(R.id.et_ageR)
    EditText etAgeR;
    @Bind(R.id.chk_agreeR)
    AppCompatCheckBox chkAgreeR;
    @Bind(R.id.btn_nextR)
    Button btnNextR;
    @Bind(R.id.tv_agreeS)
    TextView tvAgreeS;
    @Bind(R.id.tv_city)
    TextView tvCity;

    /**
     * Activity reference for anonymous listeners and callbacks, where this would mean the inner
     * object.
     */
    private SignUp1Activity activity;
    private Utils utils;
    private Progress progress;
    private CustomToast toast;
    private PreferenceHelper preferenceHelper;
    private ApiInterface apiInterface;
    private MixpanelAPI mixpanel;
    private Dialog cityDialog;
    private ListView cityListView;
    private EditText citySearchEdit;
    /**
     * Null until loadCities succeeds; showCityDialog is reached only when cityLoaded is true, so
     * the adapter receives the loaded list.
     */
    private List<City.ResultEntity> cities;
    private SearchCityListAdapter cityAdapter;
    /**
     * Set true only by a successful city response; after an error or failure it stays false and
     * taps on the city label do nothing, since loadCities runs only from onCreate.
     */
    private boolean cityLoaded = false;
    /**
     * Name of the chosen city; null until a pick, which isCitySelected treats as missing.
     */
    private String selectedCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up1);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        activity = this;
        utils = new Utils(activity);
        progress = new Progress(activity);
        toast = new CustomToast(activity, R.id.custom_toast_layout);
        preferenceHelper = new PreferenceHelper(activity, "f_user_details");
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        utils.disableSelectionActions(etPasswordR);
        utils.disableSelectionActions(etCnfPasswrodR);

        // "&amp;" is the escaped ampersand and renders as "&". The <u> tag underlines the link
        // text.
        tvAgreeS.setText(Html.fromHtml("I agree to the <u>Terms &amp; Conditions</u>"));


        // Analytics client used to track the sign-up event; onDestroy flushes it.
        mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");

        // Tapping the terms text opens the in-app web view; consent itself is recorded only by the
        // checkbox.
        tvAgreeS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, WebViewActivity.class));
            }
        });

        // Cities are requested at once so the list can be ready by the time the user reaches the
        // city field.
        loadCities();
    }

    /**
     * The generated binder also attaches listeners to both ids and calls this method for clicks on
     * either view.
     */
    @OnClick({R.id.tv_city, R.id.btn_nextR})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_city:
                // Taps that arrive before the cities have loaded are ignored.
                if (cityLoaded) {
                    showCityDialog();
                }
                break;
            case R.id.btn_nextR:
                attemptSignUp();
                break;
        }
    }

    /**
     * Builds a new dialog and a fresh adapter over the loaded cities on every open.
     */
    public void showCityDialog() {
        cityDialog = new Dialog(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later the plain dialog is replaced by one using the material light
            // alert theme.
            cityDialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        cityDialog.setTitle("Choose City");
        cityDialog.setContentView(R.layout.dialog_choose_city);
        cityListView = (ListView) cityDialog.findViewById(R.id.lv_citiesD);
        citySearchEdit = (EditText) cityDialog.findViewById(R.id.et_Filter_searchD);
        cityAdapter = new SearchCityListAdapter(activity, cities);
        cityListView.setAdapter(cityAdapter);

        citySearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercases the query with the default locale before filtering, e.g. typing
                // "Rome" filters with "rome".
                String text = citySearchEdit.getText().toString().toLowerCase(Locale.getDefault());
                cityAdapter.filter(text);
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                utils.hideKeyboard();
                // The city is looked up through the adapter that the search filter acts on, not
                // through the cities list.
                selectedCity = cityAdapter.getCityAt(position).getName();
                tvCity.setText(selectedCity);
                cityDialog.dismiss();
                // Resetting here and in the cancel listener leaves the adapter unfiltered
                // whichever way the dialog closes.
                cityAdapter.resetFilter();
            }
        });

        cityDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cityAdapter.resetFilter();
            }
        });

        cityDialog.show();
    }

    /**
     * Validators run left to right and && stops at the first false, so only the first failing
     * field shows its error; e.g. an empty name skips every later check.
     */
    private void attemptSignUp() {
        if (isNameEntered() && isEmailValid() && isPasswordValid() && isAgeEntered() && isCitySelected() && isTermsAccepted()) {
            registerUser();
        }
    }

    /**
     * The progress dialog stays up until one of the callbacks dismisses it.
     */
    private void loadCities() {
        progress.createDialog(false);
        progress.setMessage("Getting Cities ...");
        progress.showDialog();
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<City> call = apiInterface.getCities();
        call.enqueue(new Callback<City>() {
            @Override
            public void onResponse(Call<City> call, Response<City> response) {
                progress.dismissDialog();
                City city = response.body();
                // The city payload is used only on HTTP 200 with its error flag false.
                if (response.code() == 200) {
                    if (!city.isError()) {
                        toast.showSuccess("Cities loaded");
                        cityLoaded = true;
                        cities = city.getResult();
                    } else {
                        toast.showWarning(city.getMessage());
                    }
                } else {
                    toast.showNetworkFailure(getString(R.string.error_network_failure), response.code());
                }
            }

            @Override
            public void onFailure(Call<City> call, Throwable t) {
                progress.dismissDialog();
                toast.showNoInternetToast();
            }
        });
    }
    /**
     * The email is trimmed, as in isEmailValid, while the name and password are sent as typed;
     * gender is the toggle's checked position.
     */
    private void registerUser() {
        utils.hideKeyboard();
        progress.createDialog(false);
        progress.setMessage("Registering User ...");
        progress.showDialog();
        postRegistration(etNameR.getText().toString(), etEmailR.getText().toString().trim(), etPasswordR.getText().toString(), selectedCity, switchGenderR.getCheckedTogglePosition(), Integer.parseInt(etAgeR.getText().toString()));
    }

    /**
     * name, email and age are final because the callback uses them for the analytics event and the
     * next screen.
     */
    private void postRegistration(final String name, final String email, String password, final String city, int gender, final int age) {
        // addClient takes gender before city, which is the reverse of this method's parameter
        // order.
        Call<CommonResponse> call = ApiClient.getClient().create(ApiInterface.class).addClient(name, email, password, gender, city, age, 3, 1);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progress.dismissDialog();
                final CommonResponse commonResponse = response.body();
                // Success needs HTTP 200 and a false error flag; a 200 with the error flag set is
                // reported as an already-registered email, with a toast action leading to login.
                if (response.code() == 200) {
                    if (!commonResponse.isError()) {
                        // A failure to build the analytics properties is only logged, so the
                        // success path still continues.
                        try {
                            JSONObject props = new JSONObject();
                            props.put("Name", name);
                            props.put("Email", email);
                            props.put("Age", age);
                            mixpanel.track("Sign_up", props);
                        } catch (JSONException e) {
                            Log.e("SignUp1Activity", "Unable to add properties to JSONObject", e);
                        }
                        toast.showSuccess("User SuccessFully Registered.");
                        // The next screen opens two seconds later with the trimmed email as an
                        // extra, while the progress flag below is written at once; this activity
                        // is not finished.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(activity, SignUp2Activity.class).putExtra("f_user_email", email));
                            }
                        }, 2000);
                        // Records 1 under f_Progress in the shared user-details preference file.
                        preferenceHelper.beginEdit();
                        preferenceHelper.setInt("f_Progress", 1);
                        preferenceHelper.commitEdit();
                    } else {
                        toast.showActionToast("Email Already registered, Click here to Login.", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opening login also finishes this screen, so back does not return
                                // to the form.
                                startActivity(new Intent(activity, LoginActivity.class));
                                finish();
                            }
                        });
                    }
                } else {
                    toast.showNetworkFailure(getString(R.string.error_network_failure), response.code());
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                progress.dismissDialog();
                toast.showNoInternetToast();
            }
        });
    }

    /**
     * The checkbox and city checks report by toast because neither has an input field that could
     * show an inline error.
     */
    private boolean isTermsAccepted() {
        if (!chkAgreeR.isChecked()) {
            Toast.makeText(activity, "Please Accept Terms & Conditions.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean isCitySelected() {
        if (TextUtils.isEmpty(selectedCity)) {
            Toast.makeText(activity, "Please select your City", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Text-field validators set an inline error and move focus, with the keyboard, to the field so
     * it can be corrected directly.
     */
    private boolean isNameEntered() {
        if (etNameR.getText().toString().isEmpty()) {
            etNameR.setError(getString(R.string.error_null_name));
            utils.focusAndShowKeyboard(etNameR);
            return false;
        }
        return true;
    }

    private boolean isEmailValid() {
        String mail = etEmailR.getText().toString().trim();
        if (mail.isEmpty() || !Utils.isValidEmail(mail)) {
            etEmailR.setError(getString(R.string.error_invalid_email));
            utils.focusAndShowKeyboard(etEmailR);
            return false;
        }
        return true;
    }

    private boolean isAgeEntered() {
        if (etAgeR.getText().toString().isEmpty()) {
            etAgeR.setError(getString(R.string.error_invalid_age));
            utils.focusAndShowKeyboard(etAgeR);
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: both fields filled, each at least 5 characters, then equal; e.g. "abcd"
     * twice fails at the length step on the first field, while "abcde" with "abcdf" passes length
     * and fails the match on the confirm field.
     */
    private boolean isPasswordValid() {
        String password = etPasswordR.getText().toString();
        String confirmPassword = etCnfPasswrodR.getText().toString();

        if (password.isEmpty()) {
            etPasswordR.setError(getString(R.string.error_field_required));
            utils.focusAndShowKeyboard(etPasswordR);
            return false;
        } else if (confirmPassword.isEmpty()) {
            etCnfPasswrodR.setError(getString(R.string.error_field_required));
            utils.focusAndShowKeyboard(etCnfPasswrodR);
            return false;
        } else if (password.length() < 5) {
            etPasswordR.setError(getString(R.string.error_invalid_password));
            utils.focusAndShowKeyboard(etPasswordR);
            return false;
        } else if (confirmPassword.length() < 5) {
            etCnfPasswrodR.setError(getString(R.string.error_invalid_password));
            utils.focusAndShowKeyboard(etCnfPasswrodR);
            return false;
        } else if (!password.equals(confirmPassword)) {
            etCnfPasswrodR.setError(getString(R.string.error_invalid_confirm_password));
            utils.focusAndShowKeyboard(etCnfPasswrodR);
            return false;
        }
        return true;
    }

    /**
     * Asks the analytics client to send its queued events before the activity goes, including a
     * sign-up event tracked just before leaving.
     */
    @Override
    protected void onDestroy() {
        mixpanel.flush();
        super.onDestroy();
    }
}
