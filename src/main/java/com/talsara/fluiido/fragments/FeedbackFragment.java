package com.talsara.fluiido.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talsara.fluiido.R;
import com.talsara.fluiido.customViews.HideKeyboard;
import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.ApiInterface;
import com.talsara.fluiido.network.Responces.CommonResponse;
import com.talsara.fluiido.utils.CustomToast;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.talsara.fluiido.utils.Progress;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackFragment extends Fragment {

    @Bind(R.id.et_feedback_f)
    EditText etFeedbackF;
    @Bind(R.id.btn_send_f)
    Button btnSendF;

    private Progress progress;
    private FragmentActivity activity;
    private PreferenceHelper preferenceHelper;
    private CustomToast toast;
    private Call<CommonResponse> userCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        ButterKnife.bind(this, view);

        activity = getActivity();

        progress = new Progress(activity);
        toast = new CustomToast(activity,R.id.custom_toast_layout);
        preferenceHelper = new PreferenceHelper(activity, "f_user_details");

        HideKeyboard.hideSoftKeyboard(activity);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (userCall != null) {
            userCall.cancel();
        }

        ButterKnife.unbind(this);
    }

    @OnClick(R.id.btn_send_f)
    public void onClick() {
        if (etFeedbackF.getText().toString().isEmpty()) {
            Toast.makeText(activity, "You can't send empty feedback",Toast.LENGTH_SHORT).show();
        } else {
            progress.createDialog(false);
            progress.setMessage("Sending feedback ...");
            progress.showDialog();

            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

            userCall = apiInterface.sendFeedback(preferenceHelper
                    .getString("f_APIkey", ""), etFeedbackF.getText().toString());

            userCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                    progress.dismissDialog();

                    CommonResponse feedbackResponse = response.body();

                    if (response.code() == 200) {
                        if (!feedbackResponse.isError()) {
                            toast.showSuccess("Feedback sent SuccessFully.");
                        } else {
                            toast.showNetworkFailure(getString(R.string.st_network_error_404),
                                    response.code());
                        }
                    } else {
                        toast.showNetworkFailure(getString(R.string.st_network_error_404),
                                response.code());
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    progress.dismissDialog();
                    // Cancelled when the view went away: there is nothing left to show it on.
                    if (!call.isCanceled()) {
                        toast.showNoInternetToast();
                    }
                }
            });
        }
    }
}
