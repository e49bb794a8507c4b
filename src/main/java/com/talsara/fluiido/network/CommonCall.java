/*
 * Runs one server update per method and reports the outcome to the user. Each method builds its
 * own Progress dialog and CustomToast from the given context, shows the dialog, enqueues one call,
 * and dismisses the dialog first in both callbacks. A 200 reply whose body has no error flag gets
 * a success toast, and the language and payment paths also post an EventBus event two seconds
 * later. An error flag, another status code or a transport failure each get their own toast. The
 * context must be an Activity, because the toast is built from a cast.
 */
package com.talsara.fluiido.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.talsara.fluiido.R;
import com.talsara.fluiido.callbacks.LanguageCallback;
import com.talsara.fluiido.callbacks.PaymentCallback;
import com.talsara.fluiido.network.Responces.CommonResponse;
import com.talsara.fluiido.utils.CustomToast;
import com.talsara.fluiido.utils.Progress;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;

import java.math.BigDecimal;
import java.util.Currency;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommonCall {

    // Updates the user's languages and posts a LanguageCallback on success
    public static void updateLanguage(final Context context, String email, String language) {
        // A new dialog and toast are built per call, so overlapping calls each manage their own.
        final Progress progress = new Progress(context);
        final CustomToast toast = new CustomToast((Activity) context, R.id.custom_toast_layout);
        progress.createDialog(false);
        progress.setMessage("Updating user languages ...");
        progress.showDialog();

        // profile_progress is fixed at 2 for a language update.
        Call<CommonResponse> call = ApiClient.getClient()
                .create(ApiInterface.class)
                .updateLanguage(email, language, 2);

        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progress.dismissDialog();
                // The body is read before the status is checked, but it is only dereferenced
                // inside the 200 branch.
                CommonResponse languageRes = response.body();
                if (response.code()==200) {
                    if (!languageRes.isError()) {
                        toast.showSuccess("User languages are Updated successfully.");

                        // Handler() binds to the current thread's looper, and Retrofit on Android
                        // delivers callbacks on the main thread. The event is therefore posted
                        // there 2000 ms after the success toast.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new LanguageCallback(true));
                            }
                        }, 2000);

                    } else {
                        toast.showWarning(context.getString(R.string.network_failure));
                    }
                }
                else{
                    toast.showNetworkFailure(context.getString(R.string.network_failure), response.code());
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                progress.dismissDialog();
                toast.showNoInternetToast();
            }
        });
    }

    public static void updateProfile(final Context context, String email, String name, int gender, int age, String city) {
        final Progress progress = new Progress(context);
        final CustomToast toast = new CustomToast((Activity) context, R.id.custom_toast_layout);
        progress.createDialog(false);
        progress.setMessage("Updating Profile ...");
        progress.showDialog();

        // email and name are swapped into updateListner's parameter order. country is always 0 and
        // profile_progress is always 1.
        Call<CommonResponse> call = ApiClient.getClient()
                .create(ApiInterface.class)
                .updateListner(name, email, 0, gender, age, city, 1);

        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progress.dismissDialog();
                CommonResponse commonRes = response.body();
                if (response.code()==200) {

                    if (!commonRes.isError()) {
                        toast.showSuccess("Profile update SuccessFully.");
                    } else {
                        // The server's own message is shown here, whereas updateLanguage shows the
                        // generic failure string.
                        toast.showWarning(commonRes.getMessage());
                    }
                } else {
                    toast.showNetworkFailure(context.getString(R.string.network_failure), response.code());
                }

            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                progress.dismissDialog();
                toast.showNoInternetToast();
            }
        });
    }

    public static void makePayment(final Context context, String authTokens, double amount, final String payee, String customerID, String userID) {
        final Progress progress = new Progress(context);
        final CustomToast toast = new CustomToast((Activity) context, R.id.custom_toast_layout);
        progress.createDialog(false);
        progress.setMessage("Make payment with existing Payment details ...");
        progress.showDialog();

        // The amount is truncated to whole units before sending, so 19.99 becomes "19". production
        // is always sent as 1.
        Call<CommonResponse> call = ApiClient.getClient()
                .create(ApiInterface.class)
                .submitRecurringPayment(authTokens, String.valueOf((int) amount), payee, userID,
                        customerID, 1);

        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progress.dismissDialog();
                CommonResponse paymentRes = response.body();
                if (response.code()==200) {
                    if (!paymentRes.isError()) {

                        toast.showSuccess("Payment successful.");

                        // The analytics purchase records a fixed item price of 4.99 USD rather
                        // than the amount sent, with payee as the "User" attribute.
                        Answers.getInstance().logPurchase(new PurchaseEvent()
                                .putItemPrice(BigDecimal.valueOf(4.99))
                                .putCurrency(Currency.getInstance("USD"))
                                .putCustomAttribute("User", payee)
                                .putSuccess(true));

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Subscribers learn of a successful payment only through this
                                // delayed post; an error or failure posts nothing.
                                EventBus.getDefault().post(new PaymentCallback(true));
                            }
                        }, 2000);

                    } else {
                        toast.showWarning(paymentRes.getMessage());
                    }
                } else {
                    toast.showNetworkFailure(context.getString(R.string.network_failure), response.code());
                }

            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                progress.dismissDialog();
                // This single toast covers every transport failure, including timeouts from the
                // shared 60-second client.
                toast.showNoInternetToast();
            }
        });
    }
}
