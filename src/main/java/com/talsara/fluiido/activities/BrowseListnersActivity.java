/*
 * Shows listeners in a horizontal paging RecyclerView. On every resume it registers with EventBus
 * and fetches users with the stored API key, then shows them and scrolls to the listener id from
 * the launch intent or to the saved page. Status "0" clears preferences and returns to login,
 * while HTTP or network failures show an ErrorView whose retry reloads. Each CallRequestCallback
 * event opens ConfirmBookingActivity with the caller details. onPause saves the current page,
 * unregisters, and resets playback when the screen is off.
 */
package com.talsara.fluiido.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talsara.fluiido.adapters.UsersAdapter;
import com.talsara.fluiido.callbacks.CallRequestCallback;
import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.ApiInterface;
import com.talsara.fluiido.network.Responces.UsersResponse;
import com.talsara.fluiido.utils.CustomToast;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.talsara.fluiido.utils.Progress;
import com.talsara.fluiido.R;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

public class BrowseListnersActivity extends AppCompatActivity {


    @Bind(R.id.toolbar)
    Toolbar toolbar;


    private Bundle extras;

    @Bind(R.id.recycler_view_listners)
    RecyclerViewPager recyclerViewListners;

    private BrowseListnersActivity activity;
    private ApiInterface api;
    private Progress progress;
    private CustomToast toast;
    private PreferenceHelper preferences;
    private List<UsersResponse.DataEntity> users;
    private UsersAdapter adapter;

    @Bind(R.id.error_view)
    ErrorView errorView;
    /**
     * Id of the listener to scroll to; hasRequestedListener is set whenever the intent has extras,
     * even if this key is absent and the id is "".
     */
    private String requestedListenerId;
    private boolean hasRequestedListener = false;

    /**
     * Filled by onEvent and forwarded as extras by openConfirmBooking.
     */
    private String callerPrice, listenerImage, userBalance, callerName, callerEmail, listenerId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_listners);

        // Binding must come first, because toolbar is null until bind runs.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;
        progress = new Progress(activity);
        toast = new CustomToast(activity, R.id.custom_toast_layout);
        preferences = new PreferenceHelper(activity, "f_user_details");

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // getExtras returns null when the activity was started without extras.
        extras = getIntent().getExtras();

        if (extras!=null){
            requestedListenerId  = extras.getString("f_listner_id","");
            hasRequestedListener = true;

        }

        LinearLayoutManager layout
                = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewListners.setLayoutManager(layout);

        recyclerViewListners.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                adapter.resetPlayback();
            }
        });


    }

    /**
     * Runs on each onResume and each retry, and creates a fresh API interface and request every
     * time.
     */
    private void loadUsers() {

        // A new dialog on each load replaces the one from onCreate or an earlier load, which is
        // closed first.
        progress.dismissDialog();
        progress = new Progress(activity);
        progress.createDialog(false);
        progress.setMessage("Getting tutors...");
        progress.showDialog();
        api = ApiClient.getClient().create(ApiInterface.class);
        Call<UsersResponse> call = api.getUsers(preferences.getString("f_APIkey", ""));

        call.enqueue(new Callback<UsersResponse>() {
            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {

                progress.dismissDialog();
                // The body is read before the status code is checked.
                UsersResponse usersResponse = response.body();

                // Only HTTP 200 counts as a response; any other code shows the server-error view.
                if (response.code()==200){

                    if (!usersResponse.isError()) {
                        String status = usersResponse.getStatus();
                        // Status "1" shows the list and "0" logs out; any other status leaves the
                        // screen unchanged apart from the closed dialog.
                        if (status.equals("1")) {

                            progress.dismissDialog();

                            users = usersResponse.getData();
                            // Each successful load replaces the adapter and its list.
                            adapter = new UsersAdapter(activity,users);
                            recyclerViewListners.setAdapter(adapter);
                            recyclerViewListners.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.GONE);

                            if (hasRequestedListener) {
                                int selectedPosition = 0;
                                Log.e("BrowseListnersActivity", "onResponse: in if"+requestedListenerId );
                                // The first matching id wins; if no id matches, selectedPosition
                                // stays 0.
                                for (int i = 0; i <users.size() ; i++) {
                                    if (users.get(i).getId().contentEquals(requestedListenerId))
                                    {
                                        Log.e("BrowseListnersActivity", "onResponse: in for in if");

                                        selectedPosition = i;
                                        break;
                                    }
                                }

                                recyclerViewListners.scrollToPosition(selectedPosition);

                            }else {
                                // "f_posi" is the page saved in onPause.
                                recyclerViewListners.scrollToPosition(preferences.getInt("f_posi", 0));
                            }



                            // "app_open" defaults to true, so the dialog appears on every load
                            // until its button stores false.
                            if (preferences.getBoolean("app_open",true)){
                                showAppOpenDialog();
                            }

                        } else if (status.equals("0")) {
                            toast.showNetworkFailure(getString(R.string.logged_out), response.code());

                            // After 3000 ms, preferences are cleared and login starts with
                            // CLEAR_TASK | NEW_TASK, which removes the existing task.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    preferences.clearPreferences();
                                    startActivity(new Intent(activity, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK));
                                    finish();
                                }
                            }, 3000);
                        }
                    }else {
                        // isError true shows only the server message; the views keep their
                        // previous state.
                        toast.showWarning(usersResponse.getMessage());
                    }
                }else {
                    toast.showNetworkFailure(getString(R.string.internal_server_error), response.code());
                    showErrorView(false);

                }

            }

            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {
                progress.dismissDialog();
                // Transport failures use the no-internet configuration.
                showErrorView(true);


            }
        });
    }

    private void showAppOpenDialog() {
        // The dialog cannot be cancelled, so only the Get Started button closes it.
        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_DialogWhenLarge);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_login);
        dialog.setCancelable(false);

        dialog.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        Button btnGetStarted = (Button) dialog.findViewById(R.id.btn_getstarted);
        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.beginEdit();
                preferences.setBoolean("app_open",false);
                preferences.commitEdit();
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    private void showErrorView(boolean isNetworkError) {

        recyclerViewListners.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        // The two configurations differ only in subtitle: no internet versus server error.
        if (isNetworkError)
            errorView.setConfig(ErrorView.Config.create()
                    .image(R.drawable.ic_cloud_off_grey_24dp)
                    .title(getString(R.string.oops))
                    .titleColor(getResources().getColor(R.color.colorPrimary))
                    .subtitle(getString(R.string.no_internet))
                    .retryText(getString(R.string.retry))
                    .retryTextColor(getResources().getColor(R.color.bg_color))
                    .build()
            );
        else
            errorView.setConfig(ErrorView.Config.create()
                    .image(R.drawable.ic_cloud_off_grey_24dp)
                    .title(getString(R.string.oops))
                    .titleColor(getResources().getColor(R.color.colorPrimary))
                    .subtitle(getString(R.string.server_error))
                    .retryText(getString(R.string.retry))
                    .retryTextColor(getResources().getColor(R.color.bg_color))
                    .build()
            );

        // The retry listener is set again on each call and reloads the list.
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                // Make a new request
                loadUsers();

            }
        });

    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume, so events reach this screen only while it is
        // resumed.
        EventBus.getDefault().unregister(this);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        // isInteractive is used on API 20 and newer, and isScreenOn on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // If you use API20 or more
            isScreenOn = powerManager.isInteractive();
        } else {
            // If you use API19 or less
            isScreenOn = powerManager.isScreenOn();
        }
        // Playback is reset only when the pause comes from the screen turning off.
        if (!isScreenOn) {

            if (adapter!=null){
                adapter.resetPlayback();
            }
        }

        // Saves the current page so the next load without a requested listener returns to it.
        if (recyclerViewListners!=null) {
            preferences.beginEdit();
            preferences.setInt("f_posi", recyclerViewListners.getCurrentPosition());
            preferences.commitEdit();
        }
        super.onPause();
    }

    @Override
    public void onResume() {super.onResume();
        // Registering happens before the load, and users are fetched again on every resume.
        EventBus.getDefault().register(this);
        loadUsers();
    }
    @Subscribe
    public void onEvent(CallRequestCallback callback){
        callerEmail = callback.getCallerEmail();
        callerPrice = callback.getCallerPrice();
        callerName = callback.getCallerName();
        listenerId = callback.getCallerId();
        listenerImage = callback.getListenerImage();
        userBalance = callback.getUserBalance();
        openConfirmBooking();

    }

    private void openConfirmBooking() {

        // Extra keys must match the ones ConfirmBookingActivity reads; "f_listner_id" holds the id
        // received from the event.
        startActivity(new Intent(activity,ConfirmBookingActivity.class)
        .putExtra("f_listner_id", listenerId)
                .putExtra("f_listner_image", listenerImage)
                .putExtra("f_caller_name", callerName)
                .putExtra("f_caller_email", callerEmail)
                .putExtra("f_user_balance", userBalance)
                .putExtra("f_caller_price", callerPrice));

    }


}
