/*
 * Fetches the signed-in client's listeners from the server and shows them in a vertical list, or
 * shows an error view in its place. onCreateView binds the views, builds the helpers, configures
 * the list and starts the first request. A response either fills a new adapter, shows an empty
 * state with no retry, or raises a toast. A transport failure shows an error view whose retry
 * button re-runs the same fetch. The pending call is kept in a field so onDestroyView can cancel
 * it before the views are unbound.
 */
package com.talsara.fluiido.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talsara.fluiido.R;
import com.talsara.fluiido.adapters.MyListnerAdapter;
import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.ApiInterface;
import com.talsara.fluiido.network.Responces.MyListnerResponse;
import com.talsara.fluiido.utils.CustomToast;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.talsara.fluiido.utils.Progress;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

public class MyListnersFragment extends Fragment {


    @Bind(R.id.recyclerViewMyListner)
    RecyclerView recyclerViewMyListner;
    @Bind(R.id.errorViewMyListner)
    ErrorView errorViewMyListner;

    /**
     * On success this is replaced wholesale by the response's list; it starts as an empty list so
     * it is never null.
     */
    private List<MyListnerResponse.DataEntity> listners = new ArrayList<>();
    private Progress progress;
    private PreferenceHelper preferences;
    private FragmentActivity activity;
    private CustomToast toast;

    private MyListnerAdapter adapter;
    private Call<MyListnerResponse> call;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_listners, container, false);

        ButterKnife.bind(this, view);

        activity = getActivity();
        progress = new Progress(activity);
        toast = new CustomToast(activity, R.id.custom_toast_layout);
        preferences = new PreferenceHelper(activity, "f_user_details");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.scrollToPosition(0);
        recyclerViewMyListner.setLayoutManager(linearLayoutManager);
        // Fixed size tells RecyclerView that adapter content changes never change the list's own
        // size.
        recyclerViewMyListner.setHasFixedSize(true);

        fetchListners();

        return view;
    }

    private void fetchListners() {

        progress.createDialog(false);
        progress.setMessage("Getting Tutors...");
        progress.showDialog();

        // Each fetch reassigns call, so after a retry only the newest request is the one
        // onDestroyView cancels. When no "f_Userid" is stored, an empty id is sent.
        call = ApiClient.getClient()
                .create(ApiInterface.class)
                .myListner(preferences.getString("f_Userid", ""));

        call.enqueue(new Callback<MyListnerResponse>() {
            @Override
            public void onResponse(Call<MyListnerResponse> call, Response<MyListnerResponse> response) {
                progress.dismissDialog();
                // A 200 whose body has error false and a non-empty list shows the list. A 200 with
                // an empty list shows the empty state. A 200 with error true shows the server's
                // message as a warning. Any other status shows a failure toast with its code.
                if (response.code() == 200) {
                    MyListnerResponse listnerResponse = response.body();
                    if (!listnerResponse.isError()) {
                        if (listnerResponse.getData().size() > 0) {

                            recyclerViewMyListner.setVisibility(View.VISIBLE);
                            errorViewMyListner.setVisibility(View.GONE);

                            listners = listnerResponse.getData();
                            // A new adapter is built for each successful response instead of
                            // updating the old one.
                            adapter = new MyListnerAdapter(activity, listners);
                            recyclerViewMyListner.setAdapter(adapter);
                        } else {
                            // An empty result is not a transport failure, so this view offers no
                            // retry.
                            showErrorView(false);
                        }

                    } else {
                        toast.showWarning(listnerResponse.getMessage());
                    }

                } else {
                    toast.showNetworkFailure(getString(R.string.network_failure), response.code());
                }
            }

            @Override
            public void onFailure(Call<MyListnerResponse> call, Throwable t) {
                progress.dismissDialog();
                // Cancelled when the view went away: there is nothing left to show it on.
                if (!call.isCanceled()) {
                    showErrorView(true);
                }
            }
        });

    }

    /**
     * Hides the list and shows the error view. true gives the network-error setup with a retry
     * button wired to fetchListners. false gives the no-bookings subtitle with empty retry text.
     */
    private void showErrorView(boolean hasToRetry) {
        errorViewMyListner.setVisibility(View.VISIBLE);
        recyclerViewMyListner.setVisibility(View.GONE);

        if (hasToRetry) {
            errorViewMyListner.setConfig(ErrorView.Config.create().image(R.drawable.network_error)
                .title(getString(R.string.error_view_title))
                .titleColor(getResources().getColor(R.color.colorPrimary))
                .subtitle(getString(R.string.error_view_subtitle))
                .retryText(getString(R.string.error_view_retry_button_text))
                .retryTextColor(getResources().getColor(R.color.white)).build());
            errorViewMyListner.setOnRetryListener(new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    fetchListners();
                }
            });
        } else {
            errorViewMyListner.setConfig(ErrorView.Config.create().image(R.drawable.network_error)
                    .title(getString(R.string.error_view_title))
                    .titleColor(getResources().getColor(R.color.colorPrimary))
                    .subtitle(getString(R.string.bookinng_not_exsits))
                    .retryText("")
                    .retryTextColor(getResources().getColor(R.color.colorPrimary)).build());

        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling first means a late reply arrives in onFailure with isCanceled true, rather
        // than touching views that unbind is about to null.
        if (call != null) {
            call.cancel();
        }
        ButterKnife.unbind(this);
    }
}
