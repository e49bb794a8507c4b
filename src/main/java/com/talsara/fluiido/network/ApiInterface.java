/*
 * Declares the server endpoints as Retrofit calls, each path resolved against ApiClient's base
 * URL. Form-encoded POSTs send their arguments as named body fields, and GETs send no body. Calls
 * that take authTokens pass them in a request header literally named "Header". The Gson converter
 * turns replies into the listed types, and nothing is sent until a caller enqueues or executes the
 * returned Call.
 */
package com.talsara.fluiido.network;

import com.talsara.fluiido.network.Responces.CheckRecResponse;
import com.talsara.fluiido.network.Responces.City;
import com.talsara.fluiido.network.Responces.CommonResponse;
import com.talsara.fluiido.network.Responces.LangResponse;
import com.talsara.fluiido.network.Responces.LoginResponse;
import com.talsara.fluiido.network.Responces.MyListnerResponse;
import com.talsara.fluiido.network.Responces.ProfileResponse;
import com.talsara.fluiido.network.Responces.ScheduleResponse;
import com.talsara.fluiido.network.Responces.TokenResponse;
import com.talsara.fluiido.network.Responces.UsersResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiInterface {

    /**
     * The client name goes in the "clientname" field.
     */
    @FormUrlEncoded
    @POST("twiliotoken")
    Call<TokenResponse> twilioToken(@Field("clientname") String clientID);

    /**
     * MyListnersFragment calls this with the id stored under "f_Userid".
     */
    @FormUrlEncoded
    @POST("my_listner")
    Call<MyListnerResponse> myListner(@Field("client_id") String clientId);

    @FormUrlEncoded
    @POST("listner_timeslot")
    Call<ScheduleResponse> listnerTimeslot(@Field("listner_id") String listnerId);

    @FormUrlEncoded
    @POST("forgotpassword")
    Call<CommonResponse> forgotPassword(@Field("email") String email);

    @GET("language")
    Call<LangResponse> getLanguages();

    /**
     * The two ratings are floats, so 4.5 is sent as "4.5"; the call itself is identified by the
     * "callsid" field.
     */
    @FormUrlEncoded
    @POST("callrating")
    Call<CommonResponse> callRating(@Field("call_feedback") String callFeedback,
                                    @Field("listner_feedback") String listenerFeedback,
                                    @Field("call_rating") float callRating,
                                    @Field("listner_rating") float listenerRating,
                                    @Field("callsid") String callid);

    /**
     * CommonCall.updateLanguage always sends profile_progress 2 here.
     */
    @FormUrlEncoded
    @POST("updateLanguage")
    Call<CommonResponse> updateLanguage(@Field("email") String email,
                                        @Field("language") String language,
                                        @Field("profile_progress") int profile_progress);

    /**
     * This is a header-only GET: the token string is the only input, and there is no body.
     */
    @GET("getprofile")
    Call<ProfileResponse> getProfile(@Header("Header") String authTokens);

    @GET("city")
    Call<City> getCities();

    /**
     * CommonCall.updateProfile sends country 0 and profile_progress 1 through this method. city is
     * a string, while country, gender and age are ints.
     */
    @FormUrlEncoded
    @POST("updateListner")
    Call<CommonResponse> updateListner(@Field("name") String name,
                                       @Field("email") String email,
                                       @Field("country") int country,
                                       @Field("gender") int gender,
                                       @Field("age") int age,
                                       @Field("city") String city,
                                       @Field("profile_progress") int profile_progress);

    /**
     * type, fcmid and timezone go as plain form fields beside the credentials.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResponse> login(@Field("email") String email,
                              @Field("password") String password,
                              @Field("type") int type,
                              @Field("fcmid") String fcmid,
                              @Field("timezone") String timezone);

    @GET("getfluiidousers")
    Call<UsersResponse> getUsers(@Header("Header") String authTokens);

    /**
     * Combines a header token with two form fields: the recipient id and the message text.
     */
    @FormUrlEncoded
    @POST("sendMessageNotification")
    Call<CommonResponse> sendMessageNotification(@Header("Header") String authTokens, @Field("userid") String userid, @Field("message") String message);

    @FormUrlEncoded
    @POST("addclient")
    Call<CommonResponse> addClient(@Field("name") String name,
                                   @Field("email") String email,
                                   @Field("password") String password,
                                   @Field("gender") int gender,
                                   @Field("city") String city,
                                   @Field("age") int age,
                                   @Field("usertype") int usertype,
                                   @Field("profile_progress") int profile_progress);

    @FormUrlEncoded
    @POST("missedcall_mail")
    Call<CommonResponse> missedCallMail(@Field("name") String name,
                                        @Field("email") String email,
                                        @Field("listner_id") String listner_id,
                                        @Field("client_id") String client_id);



    /**
     * amount is a string; CommonCall.makePayment passes the whole-number part of its double and
     * sends production as 1.
     */
    @FormUrlEncoded
    @POST("submitRecurringPayment")
    Call<CommonResponse> submitRecurringPayment(@Header("Header") String authTokens,
                                                @Field("amount") String amount,
                                                @Field("payee") String payee,
                                                @Field("UserID") String userID,
                                                @Field("CustomerID") String customerID,
                                                @Field("production") int toproduction);

    /**
     * Card holder, number, expiry and cvc go as separate form fields. Field names are sent exactly
     * as written, so this call uses "Amount" while submitRecurringPayment uses "amount".
     */
    @FormUrlEncoded
    @POST("createRecurringPayment")
    Call<CommonResponse> createRecurringPayment(@Header("Header") String authTokens,
                                                @Field("Amount") String Amount,
                                                @Field("ExpiryMonth") String ExpiryMonth,
                                                @Field("ExpiryYear") String ExpiryYear,
                                                @Field("HolderName") String HolderName,
                                                @Field("CardNumber") String CardNumber,
                                                @Field("cvc") String cvc,
                                                @Field("payee") String payee,
                                                @Field("clientid") String userID,
                                                @Field("production") int toproduction);

    /**
     * The boolean flag is sent as the text "true" or "false".
     */
    @FormUrlEncoded
    @POST("sendInviteNotification")
    Call<CommonResponse> sendInviteNotification(@Header("Header") String authTokens, @Field("userid") String userid, @Field("flag") boolean flagval);



    /**
     * checkShopper and deleteShopper are GETs driven only by the header token.
     */
    @GET("checkShopper")
    Call<CheckRecResponse> checkShopper(@Header("Header") String authTokens);

    @GET("deleteShopper")
    Call<CommonResponse> deleteShopper(@Header("Header") String authTokens);

    /**
     * Only the new password is sent in the body; the header token identifies the account.
     */
    @FormUrlEncoded
    @POST("changepassword")
    Call<CommonResponse> changePassword(@Header("Header") String authTokens, @Field("newpassword") String newPassword);


    /**
     * The feedback text travels in the "feedback" field alongside the header token.
     */
    @FormUrlEncoded
    @POST("feedback")
    Call<CommonResponse> sendFeedback(@Header("Header") String authTokens, @Field("feedback") String feedback);

}
