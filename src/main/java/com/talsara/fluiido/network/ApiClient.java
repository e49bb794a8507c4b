/*
 * Builds one Retrofit instance on first use and returns that same instance to every caller. All
 * endpoints therefore share one base URL, Gson conversion, and an OkHttp client with 60-second
 * connect, write and read timeouts.
 */
package com.talsara.fluiido.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit = null;

    private static OkHttpClient httpClient = new OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public static Retrofit getClient() {

        if (retrofit==null) {
            // The base URL comes from the "portal.url" system property when one is set.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("portal.url", "http://portal.example/portal/androidapi/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient)
                    .build();
        }
        return retrofit;
    }
}
