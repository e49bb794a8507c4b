/*
 * Lets a signing-up user pick up to four languages from a server list and submit them. onCreate
 * reads the user's email from the extras and starts an asynchronous language fetch. onClick opens
 * a searchable picker dialog for the tapped label only after that fetch has succeeded. Each pick
 * is kept in one of lang1 to lang4 and shown on its label, and the done button sends all four
 * joined with commas. A LanguageCallback event, received only while the activity is resumed,
 * records progress in preferences and restarts the task at the login screen.
 */
package com.talsara.fluiido.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talsara.fluiido.adapters.SearchLangListAdapter;
import com.talsara.fluiido.callbacks.LanguageCallback;
import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.ApiInterface;
import com.talsara.fluiido.network.CommonCall;
import com.talsara.fluiido.network.Responces.LangResponse;
import com.talsara.fluiido.utils.CustomToast;
import com.talsara.fluiido.utils.LangPosi;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.talsara.fluiido.utils.Progress;
import com.talsara.fluiido.R;

import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class SignUp2Activity extends AppCompatActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.tvLan1R3)
    TextView tvLan1R3;
    @Bind(R.id.tvLan2R3)
    TextView tvLan2R3;
    @Bind(R.id.tvLan3R3)
    TextView tvLan3R3;
    @Bind(R.id.tvLan4R3)
    TextView tvLan4R3;
    @Bind(R.id.btnDoneR3)
    Button btnDoneR3;

    private ApiInterface apiInterface;
    private SignUp2Activity context;
    private PreferenceHelper preferenceHelper;
    private Progress progress;
    /**
     * Filled only by a successful fetch and handed to every picker adapter; it stays null until
     * then, which is why onClick checks languagesLoaded first.
     */
    private List<LangResponse.ResultEntity> languages;
    private Dialog languageDialog;
    private CustomToast toast;
    private ListView languageListView;
    private EditText languageSearchField;
    private SearchLangListAdapter langAdapter;
    /**
     * Each selection starts as the empty string, so an unpicked slot still adds an empty entry to
     * the comma list built by the done button.
     */
    private String lang1 = "", lang4 = "", lang3 = "", lang2 = "", email;
    /**
     * Set to true only by a 200 response whose body reports no error. loadLanguages is private and
     * is called only from onCreate, so after a failed fetch this flag stays false for this
     * activity instance.
     */
    private boolean languagesLoaded = false;
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up2);
        // Binding must come before setSupportActionBar, because toolbar is null until ButterKnife
        // fills it.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        preferenceHelper = new PreferenceHelper(context, "f_user_details");
        progress = new Progress(context);
        toast = new CustomToast(context, R.id.custom_toast_layout);

        // Extras are absent when the activity starts without any. email then stays null and goes
        // to updateLanguage as null.
        extras = getIntent().getExtras();

        if (extras != null) {
            email = extras.getString("f_user_email");
        }

        loadLanguages();
    }

    private void loadLanguages() {
        // The progress dialog shown here is dismissed in both onResponse and onFailure, so every
        // outcome of the request clears it.
        progress.createDialog(false);
        progress.setMessage("Getting languages ...");
        progress.showDialog();
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Retrofit's enqueue runs the request off the main thread and delivers onResponse or
        // onFailure back on it, so the callbacks can touch views and toasts directly.
        apiInterface.getLanguages().enqueue(new retrofit2.Callback<LangResponse>() {
            @Override
            public void onResponse(Call<LangResponse> call, Response<LangResponse> response) {
                progress.dismissDialog();
                LangResponse langResponse = response.body();
                // Only status 200 counts as success, and any other code is reported through
                // showNetworkFailure. The body is read before this check, but it is only
                // dereferenced inside the 200 branch.
                if (response.code() == HttpsURLConnection.HTTP_OK) {
                    // A 200 response can still carry an error flag. In that case its message is
                    // shown as a warning and no list is stored.
                    if (!langResponse.isError()) {
                        toast.showSuccess("Languages loaded");
                        languagesLoaded = true;
                        languages = langResponse.getResult();
                    } else {
                        toast.showWarning(langResponse.getMessage());
                    }
                } else {
                    toast.showNetworkFailure(getString(R.string.server_faulty_response), response.code());
                }
            }

            @Override
            public void onFailure(Call<LangResponse> call, Throwable t) {
                progress.dismissDialog();
                toast.showNoInternetToast();
            }
        });
    }

    /**
     * Builds a fresh dialog and adapter over the loaded languages on each call. langPosition
     * decides which of the four slots and labels the tapped row fills.
     */
    public void showLanguagePicker(final LangPosi langPosition) {
        languageDialog = new Dialog(context);
        // On API 21 and above the first dialog is replaced by one using the Material light alert
        // theme; older versions keep the default dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            languageDialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        languageDialog.setTitle("Choose Language");
        languageDialog.setContentView(R.layout.dialog_search_list);

        languageListView = (ListView) languageDialog.findViewById(R.id.countryList);
        languageSearchField = (EditText) languageDialog.findViewById(R.id.inputSearchCountry);

        langAdapter = new SearchLangListAdapter(context, languages);
        languageListView.setAdapter(langAdapter);

        languageSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Filtering runs after every edit on the field's whole text, lowercased with the
                // default locale. Clearing the field therefore passes an empty string to filter.
                String text = languageSearchField.getText().toString().toLowerCase(Locale.getDefault());
                langAdapter.filter(text);
            }
        });

        languageListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The tapped position is a row of the list view and is resolved through
                        // langAdapter, which supplies those rows, not through the languages list
                        // directly.
                        switch (langPosition) {
                            // Each case stores the name, shows it on its label, closes the dialog
                            // and clears the filter. For example, a pick in the LANG_TWO dialog
                            // sets only lang2 and tvLan2R3.
                            case LANG_ONE:
                                lang1 = langAdapter.getItemAt(position).getLanguages();
                                tvLan1R3.setText(lang1);
                                languageDialog.dismiss();
                                langAdapter.resetFilter();
                                break;
                            case LANG_TWO:
                                lang2 = langAdapter.getItemAt(position).getLanguages();
                                tvLan2R3.setText(lang2);
                                languageDialog.dismiss();
                                langAdapter.resetFilter();
                                break;
                            case LANG_THREE:
                                lang3 = langAdapter.getItemAt(position).getLanguages();
                                tvLan3R3.setText(lang3);
                                languageDialog.dismiss();
                                langAdapter.resetFilter();
                                break;
                            case LANG_FOUR:
                                lang4 = langAdapter.getItemAt(position).getLanguages();
                                tvLan4R3.setText(lang4);
                                languageDialog.dismiss();
                                langAdapter.resetFilter();
                                break;
                        }
                    }
                });

        // Cancelling by back press or an outside touch changes no selection; it only clears the
        // filter.
        languageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                langAdapter.resetFilter();
            }
        });

        // show it
        languageDialog.show();
    }

    // Called when a LanguageCallback event is posted
    @Subscribe
    public void onEvent(LanguageCallback languageCallback) {
        // Events that are not selected are ignored. A selected one stores 2 under f_Progress and
        // commits it before leaving.
        if (languageCallback.getSelected()) {
            preferenceHelper.beginEdit();
            preferenceHelper.setInt("f_Progress", 2);
            preferenceHelper.commitEdit();
            // NEW_TASK combined with CLEAR_TASK removes this activity and every other activity in
            // the task, so back from the login screen does not return to sign-up.
            startActivity(new Intent(SignUp2Activity.this, LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with registering in onResume, so events posted while the
        // activity is paused or stopped are not delivered to onEvent.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @OnClick({R.id.tvLan1R3, R.id.tvLan2R3, R.id.tvLan3R3, R.id.tvLan4R3, R.id.btnDoneR3})
    public void onClick(View view) {
        // Every click, including done, is refused with a toast until languagesLoaded is true.
        if (languagesLoaded) {
            switch (view.getId()) {
                case R.id.tvLan1R3:
                    showLanguagePicker(LangPosi.LANG_ONE);
                    break;
                case R.id.tvLan2R3:
                    showLanguagePicker(LangPosi.LANG_TWO);
                    break;
                case R.id.tvLan3R3:
                    showLanguagePicker(LangPosi.LANG_THREE);
                    break;
                case R.id.tvLan4R3:
                    showLanguagePicker(LangPosi.LANG_FOUR);
                    break;
                case R.id.btnDoneR3:
                    // For example, lang1 "English" and lang3 "French" with the other two unpicked
                    // gives "English,,French,". The email is whatever the extras held, possibly
                    // null.
                    CommonCall.updateLanguage(SignUp2Activity.this, email, lang1 + "," + lang2 + "," + lang3 + "," + lang4);
                    break;
            }
        } else {
            Toast.makeText(context, "You haven't load languages, try again later", Toast.LENGTH_SHORT).show();
        }
    }
}
