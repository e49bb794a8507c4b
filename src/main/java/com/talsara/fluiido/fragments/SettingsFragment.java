/*
 * Shows the user's settings as three expandable cards (profile, languages, password) and keeps
 * them in step with the server. onCreateView binds the views and starts a chain of requests:
 * cities, then languages, then the profile, each started from the previous success callback. The
 * steps share one progress dialog, which is dismissed by the profile reply or by any failure.
 * Results land in fragment fields that the inner CardExpand classes read when their expand areas
 * are built and when their pickers open; those areas are filled, and the pickers allowed, only
 * once dataLoaded is true. runningCall always holds the latest request so onDestroyView can cancel
 * it, and each failure callback checks isCanceled to stay quiet in that case.
 */
package com.talsara.fluiido.fragments;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talsara.fluiido.R;
import com.talsara.fluiido.activities.LoginActivity;
import com.talsara.fluiido.adapters.SearchCityListAdapter;
import com.talsara.fluiido.adapters.SearchLangListAdapter;
import com.talsara.fluiido.customViews.PasswordView;
import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.ApiInterface;
import com.talsara.fluiido.network.CommonCall;
import com.talsara.fluiido.network.Responces.City;
import com.talsara.fluiido.network.Responces.CommonResponse;
import com.talsara.fluiido.network.Responces.LangResponse;
import com.talsara.fluiido.network.Responces.ProfileResponse;
import com.talsara.fluiido.utils.CustomToast;
import com.talsara.fluiido.utils.LangPosi;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.talsara.fluiido.utils.Progress;
import com.talsara.fluiido.utils.Utils;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardExpand;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.ViewToClickToExpand;
import it.gmariotti.cardslib.library.view.CardView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends Fragment {
    /**
     * Captured in onCreateView and used by every callback, dialog and card, including the delayed
     * switch to the login screen.
     */
    private FragmentActivity activity;

    private Utils utils;
    private PreferenceHelper prefs;
    private CustomToast toast;
    private Progress progressDialog;
    private ApiInterface apiService;
    /**
     * Set by loadCities and handed to the city picker adapter. The picker opens only after
     * dataLoaded, which is set later in the same chain, so by then this list has been set.
     */
    private List<City.ResultEntity> cities;
    /**
     * Profile values copied from the last profile reply with status "1". The expand areas read
     * them only when dataLoaded is true, and the update calls send email and city from here.
     */
    private String email;
    private String userName;
    private String age;
    private String city;
    /**
     * Comma-separated language names, split into at most four slots by CardExpandLanguage.
     */
    private String languages;
    /**
     * Parsed from the profile's gender string and used directly as the toggle position in the
     * profile card.
     */
    private int gender;
    private List<LangResponse.ResultEntity> langList;
    /**
     * Records, per card index (1 profile, 3 languages, 4 password), whether that card's arrow was
     * last rotated open or closed.
     */
    private SparseBooleanArray expandStates = new SparseBooleanArray();
    /**
     * Set only when a profile reply has status "1". It gates filling the expand areas, opening the
     * city and language pickers, and the language update button.
     */
    private boolean dataLoaded = false;
    /** The request in flight, cancelled when the view goes away. */
    private Call<?> runningCall;

    @Bind(R.id.card_scrollview)
    ScrollView cardScrollview;
    @Bind(R.id.card_profile)
    CardView cardProfile;
    @Bind(R.id.card_languages)
    CardView cardLanguages;
    @Bind(R.id.card_change_password)
    CardView cardChangePassword;

    /**
     * Rotated by expandArrow and collapseArrow; each is looked up again every time its card is set
     * up.
     */
    RelativeLayout profileExpandLayout;
    RelativeLayout languagesExpandLayout;
    RelativeLayout passwordExpandLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binds the four @Bind card fields before loadCities and the card setup methods touch
        // them.
        ButterKnife.bind(this, view);

        activity = getActivity();
        utils = new Utils(activity);
        // Named preference store that supplies the API key, stored email and password value, and
        // receives the cached profile fields.
        prefs = new PreferenceHelper(activity, "f_user_details");
        toast = new CustomToast(activity, R.id.custom_toast_layout);
        progressDialog = new Progress(activity);

        // Starts the request chain; the cards are set up once the chain reaches the profile reply,
        // or not at all if an earlier step fails.
        loadCities();

        return view;
    }

    /**
     * First step of the chain: creates and shows the shared progress dialog, which the later steps
     * only relabel.
     */
    private void loadCities() {
        progressDialog.createDialog(false);
        progressDialog.setMessage("Getting Cities ...");
        progressDialog.showDialog();

        apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<City> cityCall = apiService.getCities();
        // Recorded so onDestroyView can cancel whichever request of the chain is current.
        runningCall = cityCall;
        cityCall.enqueue(new Callback<City>() {
            @Override
            public void onResponse(Call<City> call, Response<City> response) {
                City cityResponse = response.body();
                int responseCode = response.code();
                // An HTTP 200 whose body has the error flag shows the server's message and ends
                // the chain. Any other status shows the code and also ends it, and the dialog is
                // dismissed either way.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (!cityResponse.isError()) {
                        cities = cityResponse.getResult();
                        // Only a successful reply moves on, leaving the dialog open for the next
                        // step.
                        loadLanguages();
                    } else {
                        progressDialog.dismissDialog();
                        toast.showWarning(cityResponse.getMessage());
                    }
                } else {
                    progressDialog.dismissDialog();
                    toast.showNetworkFailure(getString(R.string.network_failure), responseCode);
                }
            }

            @Override
            public void onFailure(Call<City> call, Throwable t) {
                progressDialog.dismissDialog();
                // A cancellation from onDestroyView also arrives here, and the no-internet toast
                // is skipped because the screen has gone.
                if (!call.isCanceled()) {
                    toast.showNoInternetToast();
                }
            }
        });
    }

    /**
     * Second step, run only from loadCities' success. It reuses the dialog that is already showing
     * and just changes its message.
     */
    private void loadLanguages() {
        progressDialog.setMessage("Getting languages ...");

        apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<LangResponse> langCall = apiService.getLanguages();
        runningCall = langCall;
        langCall.enqueue(new Callback<LangResponse>() {
            @Override
            public void onResponse(Call<LangResponse> call, Response<LangResponse> response) {
                LangResponse languageResponse = response.body();
                int responseCode = response.code();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (!languageResponse.isError()) {
                        // Kept for the language picker; as with cities, the picker can only open
                        // after the profile step sets dataLoaded.
                        langList = languageResponse.getResult();
                        loadProfile();
                    } else {
                        progressDialog.dismissDialog();
                        toast.showWarning(languageResponse.getMessage());
                    }
                } else {
                    progressDialog.dismissDialog();
                    toast.showNetworkFailure(getString(R.string.network_failure), responseCode);
                }
            }

            @Override
            public void onFailure(Call<LangResponse> call, Throwable t) {
                progressDialog.dismissDialog();
                if (!call.isCanceled()) {
                    toast.showNoInternetToast();
                }
            }
        });
    }

    /**
     * Last step: requests the profile with the stored API key and always dismisses the dialog when
     * a reply arrives.
     */
    private void loadProfile() {
        progressDialog.setMessage("Getting Data ...");
        apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ProfileResponse> call = apiService.getProfile(prefs.getString("f_APIkey", ""));
        runningCall = call;
        call.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                progressDialog.dismissDialog();
                ProfileResponse profileResponse = response.body();
                int responseCode = response.code();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (!profileResponse.isError()) {
                        ProfileResponse.DataEntity profile = profileResponse.getData();
                        String status = profile.getStatus();
                        // Status "1" means usable data: the values are copied into the fields and
                        // cached in preferences, and the cards are built while dataLoaded is
                        // already true, so their expand areas show the values.
                        if (status.equals("1")) {
                            dataLoaded = true;

                            toast.showSuccess("Previous Data Loaded..");
                            utils.log("SettingsFragment", "data loaded");
                            email = profile.getUserId();
                            userName = profile.getUserName();
                            city = profile.getCity();
                            age = profile.getAge();
                            languages = profile.getLanguages();
                            // The gender string must be a whole number; it becomes the toggle
                            // position, e.g. "1" selects the second toggle option.
                            gender = Integer.parseInt(profile.getGender());

                            // beginEdit and commitEdit bracket the four writes so they are saved
                            // as one edit.
                            prefs.beginEdit();
                            prefs.setString("f_Name", userName);
                            prefs.setString("f_age", age);
                            prefs.setString("f_gender", String.valueOf(gender));
                            prefs.setString("f_city", city);
                            prefs.commitEdit();

                            setupProfileCard();
                            setupLanguagesCard();
                            setupPasswordCard();
                        } else if (status.equals("0")) {
                            prefs.clearPreferences();
                            toast.showNetworkFailure(getString(R.string.logged_out), responseCode);
                            // The Handler is created on the callback's thread and posts the
                            // runnable to it 3000 ms later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Cleared again right before switching, so the login screen
                                    // starts with no stored details, including any written during
                                    // the delay.
                                    prefs.clearPreferences();
                                    // Through the activity, which stays set after the user leaves this tab.
                                    activity.startActivity(new Intent(activity, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    activity.finish();
                                }
                            }, 3000);

                        }
                    } else {
                        // An error flag on a 200 profile reply shows the generic network-failure
                        // text, not the server's message.
                        toast.showWarning(getString(R.string.network_failure));
                    }
                } else {
                    toast.showNetworkFailure(getString(R.string.network_failure), responseCode);
                }
                // Reached on every reply that arrives, including errors and status "0". This
                // ensures the three cards exist once the chain ends; with dataLoaded still false
                // their expand areas stay empty.
                setupProfileCard();
                setupLanguagesCard();
                setupPasswordCard();

            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                progressDialog.dismissDialog();
                // Cancelled when the view went away: there are no cards left to set up.
                if (call.isCanceled()) {
                    return;
                }
                toast.showNoInternetToast();

                // On a network failure the cards are still built, empty, so the password card,
                // which does not check dataLoaded, stays usable.
                setupProfileCard();
                setupLanguagesCard();
                setupPasswordCard();
            }
        });
    }

    /**
     * Builds a new Card with a header and the profile expand area, and installs it in cardProfile
     * in place of any card set before.
     */
    private void setupProfileCard() {
        Card card = new Card(activity);

        //Create a CardHeader
        CustomHeaderInnerCard header = new CustomHeaderInnerCard(getContext(), R.layout.card_header_profile);
        card.addCardHeader(header);

        // The expand area's views are bound and filled later, in
        // CardExpandProfile.setupInnerViewElements, when the card builds its expand layout.
        CardExpand expand = new CardExpandProfile(activity);
        card.addCardExpand(expand);

        profileExpandLayout = (RelativeLayout) cardProfile.findViewById(R.id.profile_expand_layout_r1);

        //Tapping the card view toggles the expand area
        ViewToClickToExpand viewToClickToExpand = ViewToClickToExpand.builder().highlightView(false).setupView(cardProfile);
        card.setViewToClickToExpand(viewToClickToExpand);

        // Expanding a card first collapses another open card, then rotates this card's arrow open
        // and records index 1 as open.
        card.setOnExpandAnimatorStartListener(new Card.OnExpandAnimatorStartListener() {
            @Override
            public void onExpandStart(Card card) {
                collapseOpenCards();
                expandArrow(profileExpandLayout, 1);
            }
        });

        card.setOnCollapseAnimatorStartListener(new Card.OnCollapseAnimatorStartListener() {
            @Override
            public void onCollapseStart(Card card) {
                collapseArrow(profileExpandLayout, 1);
            }
        });

        // Scrolling waits for the expand animation to end, so the scroll target takes the fully
        // opened card into account.
        card.setOnExpandAnimatorEndListener(new Card.OnExpandAnimatorEndListener() {
            @Override
            public void onExpandEnd(Card card) {
                scrollToBottom();
            }
        });

        //Set card in the cardView
        cardProfile.setCard(card);
    }

    /**
     * Same structure as setupProfileCard, for the languages card and its CardExpandLanguage area.
     */
    private void setupLanguagesCard() {
        Card card = new Card(activity);

        //Create a CardHeader
        CustomHeaderInnerCard header = new CustomHeaderInnerCard(getContext(), R.layout.card_header_languages);
        card.addCardHeader(header);

        CardExpand expand = new CardExpandLanguage(activity);
        card.addCardExpand(expand);

        languagesExpandLayout = (RelativeLayout) cardLanguages.findViewById(R.id.languages_expand_layout_r1);

        //Tapping the card view toggles the expand area
        ViewToClickToExpand viewToClickToExpand = ViewToClickToExpand.builder().highlightView(false).setupView(cardLanguages);
        card.setViewToClickToExpand(viewToClickToExpand);

        card.setOnExpandAnimatorStartListener(new Card.OnExpandAnimatorStartListener() {
            @Override
            public void onExpandStart(Card card) {
                collapseOpenCards();
                // Index 3 is the languages card's entry in expandStates; collapse below uses the
                // same index.
                expandArrow(languagesExpandLayout, 3);
            }
        });

        card.setOnCollapseAnimatorStartListener(new Card.OnCollapseAnimatorStartListener() {
            @Override
            public void onCollapseStart(Card card) {
                collapseArrow(languagesExpandLayout, 3);
            }
        });

        card.setOnExpandAnimatorEndListener(new Card.OnExpandAnimatorEndListener() {
            @Override
            public void onExpandEnd(Card card) {
                scrollToBottom();
            }
        });

        //Set card in the cardView
        cardLanguages.setCard(card);
    }

    /**
     * Same structure as the other card setups, for the password card; this card's area has no
     * dataLoaded check, so it works even after a failed load.
     */
    private void setupPasswordCard() {
        Card card = new Card(activity);

        //Create a CardHeader
        CustomHeaderInnerCard header = new CustomHeaderInnerCard(getContext(), R.layout.card_header_password);
        card.addCardHeader(header);

        CardExpand expand = new CardExpandChangePassword(activity);
        card.addCardExpand(expand);

        passwordExpandLayout = (RelativeLayout) cardChangePassword.findViewById(R.id.password_expand_layout_r1);

        //Tapping the card view toggles the expand area
        ViewToClickToExpand viewToClickToExpand = ViewToClickToExpand.builder().highlightView(false).setupView(cardChangePassword);
        card.setViewToClickToExpand(viewToClickToExpand);

        card.setOnExpandAnimatorStartListener(new Card.OnExpandAnimatorStartListener() {
            @Override
            public void onExpandStart(Card card) {
                collapseOpenCards();
                // Index 4 is the password card's entry in expandStates.
                expandArrow(passwordExpandLayout, 4);
            }
        });

        card.setOnCollapseAnimatorStartListener(new Card.OnCollapseAnimatorStartListener() {
            @Override
            public void onCollapseStart(Card card) {
                collapseArrow(passwordExpandLayout, 4);
            }
        });

        card.setOnExpandAnimatorEndListener(new Card.OnExpandAnimatorEndListener() {
            @Override
            public void onExpandEnd(Card card) {
                scrollToBottom();
            }
        });

        //Set card in the cardView
        cardChangePassword.setCard(card);
    }

    /**
     * Skips when the view has been unbound and cardScrollview is null. post queues the scroll
     * behind the work already pending on the view's thread.
     */
    private void scrollToBottom() {
        if (cardScrollview != null) {
            cardScrollview.post(new Runnable() {
                @Override
                public void run() {
                    cardScrollview.smoothScrollTo(0, cardScrollview.getBottom());
                }
            });
        }
    }

    /**
     * Returns an unstarted 300 ms linear animator of the view's rotation property, from start to
     * end in degrees; the callers start it.
     */
    public ObjectAnimator createRotationAnimator(View target, float start, float end) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", start, end);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    /**
     * Collapses at most one card: the first one found expanded, checking profile, then languages,
     * then password.
     */
    private void collapseOpenCards() {
        if (cardProfile.isExpanded()) {
            cardProfile.doCollapse();
        } else if (cardLanguages.isExpanded()) {
            cardLanguages.doCollapse();
        } else if (cardChangePassword.isExpanded()) {
            cardChangePassword.doCollapse();
        }
    }

    /**
     * Rotates the arrow from 180 back to 0 degrees and records the card under stateIndex as
     * closed.
     */
    private void collapseArrow(RelativeLayout view, int stateIndex) {
        ObjectAnimator animator = createRotationAnimator(view, 180f, 0f);
        animator.start();
        expandStates.put(stateIndex, false);
    }

    /**
     * Rotates the arrow from 0 to 180 degrees and records the card under stateIndex as open.
     */
    private void expandArrow(RelativeLayout view, int stateIndex) {
        ObjectAnimator animator = createRotationAnimator(view, 0f, 180f);
        animator.start();
        expandStates.put(stateIndex, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels only the latest request. Its failure callback sees isCanceled and skips the
        // toast, and in loadProfile also skips the card setup.
        if (runningCall != null) {
            runningCall.cancel();
        }
        // Unbinding nulls the bound card fields, which is why scrollToBottom checks cardScrollview
        // for null.
        ButterKnife.unbind(this);
    }

    /**
     * Card header that inflates the given layout as its inner content and adds nothing to the
     * CardHeader constructor.
     */
    public class CustomHeaderInnerCard extends CardHeader {
        public CustomHeaderInnerCard(Context context, int innerLayout) {
            super(context, innerLayout);
        }
    }

    /**
     * Profile editing area. Its views are bound when the card builds the expand layout, and it
     * reads the fragment's profile fields and city list.
     */
    class CardExpandProfile extends CardExpand {
        private Dialog cityDialog;
        @Bind(R.id.et_name_p)
        EditText etNameP;
        @Bind(R.id.et_email_p)
        EditText etEmailP;
        @Bind(R.id.switch_gender_p)
        ToggleSwitch switchGenderP;
        @Bind(R.id.et_age_p)
        EditText etAgeP;
        @Bind(R.id.btn_update_p)
        Button btnUpdateP;
        @Bind(R.id.tv_city_p)
        TextView tvCityP;

        private SearchCityListAdapter cityAdapter;
        private ListView listView;
        private EditText searchEdit;

        public CardExpandProfile(Context context) {
            super(context, R.layout.card_expand_profile);
        }

        /**
         * Runs when the expand view is built. The inputs are filled only after a successful
         * profile load; otherwise they keep whatever the layout gives them.
         */
        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {
            ButterKnife.bind(this, view);
            if (dataLoaded) {
                utils.log("SettingsFragment", "profile loaded");
                etNameP.setText(userName);
                etEmailP.setText(email);
                etAgeP.setText(age);
                switchGenderP.setCheckedTogglePosition(gender);
                tvCityP.setText(city);
            }
        }

        /**
         * Checks only for empty text; on empty it shows the error and focuses the field with the
         * keyboard open.
         */
        private boolean validateName() {
            boolean valid = true;
            String name = etNameP.getText().toString();

            if (name.isEmpty()) {
                etNameP.setError(getString(R.string.error_null_name));
                utils.focusAndShowKeyboard(etNameP);
                valid = false;
            }
            return valid;
        }

        /**
         * Checks only for empty text; onClick parses the value as an int after this passes.
         */
        private boolean validateAge() {
            boolean valid = true;
            String age = etAgeP.getText().toString();

            if (age.isEmpty()) {
                etAgeP.setError(getString(R.string.error_invalid_age));
                utils.focusAndShowKeyboard(etAgeP);
                valid = false;
            }
            return valid;
        }

        /**
         * Builds a new searchable dialog over the fragment's cities list on every call. On API 21
         * and up, the plain Dialog is replaced by one using the Material light alert theme.
         */
        public void showCityPicker() {
            cityDialog = new Dialog(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cityDialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
            }
            cityDialog.setTitle("Choose City");
            cityDialog.setContentView(R.layout.dialog_search_city);
            listView = (ListView) cityDialog.findViewById(R.id.city_listView);
            searchEdit = (EditText) cityDialog.findViewById(R.id.search_ed);
            cityAdapter = new SearchCityListAdapter(activity, cities);
            listView.setAdapter(cityAdapter);

            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit refilters the adapter with the whole current query, lowercased in
                    // the default locale.
                    String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
                    cityAdapter.filter(text);
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    utils.hideKeyboard();
                    // position is a row in the filtered list, so the adapter maps it back to a
                    // city. The name goes into the fragment's city field, which the update button
                    // sends.
                    city = cityAdapter.getCityAt(position).getName();
                    tvCityP.setText(city);
                    cityDialog.dismiss();
                    // The filter is reset on both pick and cancel, so each way of leaving the
                    // dialog clears it.
                    cityAdapter.resetFilter();
                }
            });
            // Cancelling the dialog leaves city unchanged and only resets the filter.
            cityDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cityAdapter.resetFilter();
                }
            });
            cityDialog.show();
        }

        /**
         * Both bound ids land here. The city picker needs dataLoaded because its list and the
         * current city come from the load chain; the update needs only name and age to pass.
         */
        @OnClick({R.id.tv_city_p, R.id.btn_update_p})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_city_p:
                    if (dataLoaded) {
                        showCityPicker();
                    }
                    break;
                case R.id.btn_update_p:
                    // && stops at the first failure, so when name and age are both empty only the
                    // name error shows. Gender is sent as the toggle position and the age text as
                    // an int.
                    if (validateName() && validateAge())
                        CommonCall.updateProfile(activity, email, etNameP.getText().toString(), switchGenderP.getCheckedTogglePosition(), Integer.parseInt(etAgeP.getText().toString()), city);
                    break;
            }
        }
    }

    /**
     * Four language slots edited through a searchable picker and sent as one comma-joined string.
     */
    class CardExpandLanguage extends CardExpand {
        private Dialog langDialog;
        /**
         * The slots start empty, so an unset slot becomes an empty entry in the joined string.
         */
        private String lang1 = "";
        private String lang4 = "";
        private String lang3 = "";
        private String lang2 = "";
        private SearchLangListAdapter langAdapter;
        private ListView listView;
        private EditText searchEdit;

        @Bind(R.id.tv_lan1_r3)
        TextView tvLan1R3;
        @Bind(R.id.tv_lan2_r3)
        TextView tvLan2R3;
        @Bind(R.id.tv_lan3_r3)
        TextView tvLan3R3;
        @Bind(R.id.tv_lan4_r3)
        TextView tvLan4R3;
        @Bind(R.id.btn_update_l)
        Button btnUpdateL;

        public CardExpandLanguage(Context context) {
            super(context, R.layout.card_expand_languages);
        }

        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {
            ButterKnife.bind(this, view);

            // languages is split on commas, and piece i fills slot i+1. Empty pieces are skipped
            // and pieces past the fourth are ignored. E.g. "English,,French" gives
            // ["English","","French"], filling slot 1 and slot 3 and leaving slot 2 empty.
            if (dataLoaded) {
                List<String> langs = new ArrayList<>(Arrays.asList(languages.split(",")));

                for (int i = 0; i < langs.size(); i++) {
                    String name = langs.get(i);
                    if (!TextUtils.isEmpty(name)) {
                        switch (i) {
                            case 0:
                                lang1 = name;
                                tvLan1R3.setText(lang1);
                                break;
                            case 1:
                                lang2 = name;
                                tvLan2R3.setText(lang2);
                                break;
                            case 2:
                                lang3 = name;
                                tvLan3R3.setText(lang3);
                                break;
                            case 3:
                                lang4 = name;
                                tvLan4R3.setText(lang4);
                                break;
                        }
                    }
                }
            }
        }

        /**
         * Same dialog layout as the city picker, but over langList. The position argument chooses
         * which slot the picked item fills.
         */
        public void showLanguagePicker(final LangPosi position) {
            langDialog = new Dialog(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                langDialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
            }
            langDialog.setTitle("Choose Language");
            langDialog.setContentView(R.layout.dialog_search_city);
            listView = (ListView) langDialog.findViewById(R.id.city_listView);
            searchEdit = (EditText) langDialog.findViewById(R.id.search_ed);
            langAdapter = new SearchLangListAdapter(activity, langList);
            listView.setAdapter(langAdapter);

            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
                    langAdapter.filter(text);
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    // position1 is the row in the filtered list. getItemAt maps it to the language
                    // entry whose getLanguages text fills the slot chosen by position.
                    switch (position) {
                        case LANG_ONE:
                            lang1 = langAdapter.getItemAt(position1).getLanguages();
                            tvLan1R3.setText(lang1);
                            langDialog.dismiss();
                            langAdapter.resetFilter();
                            break;
                        case LANG_TWO:
                            lang2 = langAdapter.getItemAt(position1).getLanguages();
                            tvLan2R3.setText(lang2);
                            langDialog.dismiss();
                            langAdapter.resetFilter();
                            break;
                        case LANG_THREE:
                            lang3 = langAdapter.getItemAt(position1).getLanguages();
                            tvLan3R3.setText(lang3);
                            langDialog.dismiss();
                            langAdapter.resetFilter();
                            break;
                        case LANG_FOUR:
                            lang4 = langAdapter.getItemAt(position1).getLanguages();
                            tvLan4R3.setText(lang4);
                            langDialog.dismiss();
                            langAdapter.resetFilter();
                            break;
                    }
                }
            });
            langDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    langAdapter.resetFilter();
                }
            });
            langDialog.show();
        }

        /**
         * All five ids land here. Without dataLoaded nothing opens and a short toast is shown
         * instead.
         */
        @OnClick({R.id.tv_lan1_r3, R.id.tv_lan2_r3, R.id.tv_lan3_r3, R.id.tv_lan4_r3, R.id.btn_update_l})
        public void onClick(View view) {
            if (dataLoaded) {
                switch (view.getId()) {
                    case R.id.tv_lan1_r3:
                        showLanguagePicker(LangPosi.LANG_ONE);
                        break;
                    case R.id.tv_lan2_r3:
                        showLanguagePicker(LangPosi.LANG_TWO);
                        break;
                    case R.id.tv_lan3_r3:
                        showLanguagePicker(LangPosi.LANG_THREE);
                        break;
                    case R.id.tv_lan4_r3:
                        showLanguagePicker(LangPosi.LANG_FOUR);
                        break;
                    case R.id.btn_update_l:
                        // The slots are joined in order with commas, empty ones included; e.g.
                        // lang1 "English" with the rest empty sends "English,,,".
                        CommonCall.updateLanguage(activity, email, lang1 + "," + lang2 + "," + lang3 + "," + lang4);
                        break;
                }
            } else {
                Toast.makeText(activity, "You haven't load languages, try again later", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Password form whose button goes through the fragment's attemptPasswordChange, passing the
     * three views along.
     */
    class CardExpandChangePassword extends CardExpand {
        @Bind(R.id.et_old_password_cp)
        PasswordView etOldPasswordCp;
        @Bind(R.id.et_new_password_cp)
        PasswordView etNewPasswordCp;
        @Bind(R.id.et_cnf_passrod_cp)
        PasswordView etCnfPasswrodCp;
        @Bind(R.id.btn_update_cp)
        Button btnUpdateCp;

        public CardExpandChangePassword(Context context) {
            super(context, R.layout.card_expand_password);
        }

        /**
         * Only binds the views; nothing is prefilled, so this area does not depend on dataLoaded.
         */
        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.btn_update_cp)
        public void onClick() {
            attemptPasswordChange(etOldPasswordCp, etNewPasswordCp, etCnfPasswrodCp);
        }
    }

    /**
     * Sends the new password only when the form validates. The views are passed on so a successful
     * reply can clear them.
     */
    private void attemptPasswordChange(PasswordView oldPasswordView, PasswordView newPasswordView, PasswordView confirmPasswordView) {
        if (validatePasswordForm(oldPasswordView, newPasswordView, confirmPasswordView)) {
            String password = newPasswordView.getText().toString();
            sendPasswordChange(password, confirmPasswordView, newPasswordView, oldPasswordView);
        }
    }

    /**
     * Stops at the first failing check, in this order: a field is empty, the old password does not
     * match the stored value, new or confirm is shorter than 5 characters, confirm differs from
     * new. Only that field gets an error and focus.
     */
    private boolean validatePasswordForm(PasswordView oldPasswordView, PasswordView newPasswordView, PasswordView confirmPasswordView) {
        boolean valid = true;
        final String oldPassword = oldPasswordView.getText().toString();
        String newPassword = newPasswordView.getText().toString();
        String confirmPassword = confirmPasswordView.getText().toString();

        if (oldPassword.isEmpty()) {
            oldPasswordView.setError(getString(R.string.error_field_required));
            utils.focusAndShowKeyboard(oldPasswordView);
            valid = false;
        } else if (newPassword.isEmpty()) {
            newPasswordView.setError(getString(R.string.error_field_required));
            utils.focusAndShowKeyboard(newPasswordView);
            valid = false;
        } else if (confirmPassword.isEmpty()) {
            confirmPasswordView.setError(getString(R.string.error_field_required));
            utils.focusAndShowKeyboard(confirmPasswordView);
            valid = false;
        } else if (!Utils.hashPassword(prefs.getString("f_Emaiid", ""), oldPassword).equals(prefs.getString("f_password", ""))) {
            oldPasswordView.setError(getString(R.string.error_incorrect_password));
            utils.focusAndShowKeyboard(oldPasswordView);
            valid = false;
        } else if (newPassword.length() < 5) {
            newPasswordView.setError(getString(R.string.error_invalid_password));
            utils.focusAndShowKeyboard(newPasswordView);
            valid = false;
        } else if (confirmPassword.length() < 5) {
            confirmPasswordView.setError(getString(R.string.error_invalid_password));
            utils.focusAndShowKeyboard(confirmPasswordView);
            valid = false;
        } else if (!newPassword.equals(confirmPassword)) {
            confirmPasswordView.setError(getString(R.string.error_invalid_confirm_password));
            utils.focusAndShowKeyboard(confirmPasswordView);
            valid = false;
        }

        return valid;
    }

    /**
     * Shows its own progress dialog and sends the new password with the stored API key. On success
     * it clears all three fields and stores the new hash, which the next local old-password check
     * then uses.
     */
    private void sendPasswordChange(final String password, final PasswordView confirmPasswordView, final PasswordView newPasswordView, final PasswordView oldPasswordView) {
        progressDialog.createDialog(false);
        progressDialog.setMessage("Updating Password ...");
        progressDialog.showDialog();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<CommonResponse> call = apiService.changePassword(prefs.getString("f_APIkey", ""), password);
        // Replaces runningCall, so this request is the one onDestroyView would cancel.
        runningCall = call;
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressDialog.dismissDialog();
                CommonResponse commonResponse = response.body();
                int responseCode = response.code();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (!commonResponse.isError()) {
                        //SUCCESS
                        toast.showSuccess("Password successfully Changed.");
                        confirmPasswordView.setText("");
                        newPasswordView.setText("");
                        oldPasswordView.setText("");

                        prefs.beginEdit();
                        // Must use the same email key and hash as validatePasswordForm, or the
                        // next change would reject the correct old password.
                        prefs.setString("f_password", Utils.hashPassword(prefs.getString("f_Emaiid", ""), password));
                        prefs.commitEdit();
                    } else {
                        toast.showWarning(commonResponse.getMessage());
                    }
                } else {
                    toast.showNetworkFailure(getString(R.string.network_failure), responseCode);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                progressDialog.dismissDialog();
                // As in the load chain, a cancellation from onDestroyView skips the no-internet
                // toast.
                if (!call.isCanceled()) {
                    toast.showNoInternetToast();
                }
            }
        });
    }
}
