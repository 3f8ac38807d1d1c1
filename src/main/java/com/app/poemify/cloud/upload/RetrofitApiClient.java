package com.app.poemify.cloud.upload;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit instances on one shared OkHttp client, with Gson for conversion.
 */
public class RetrofitApiClient {
    private static OkHttpClient httpClient = new OkHttpClient();

    //===== THE APP'S CLIENT, SO THE BACKEND SETTING REACHES RETROFIT TOO
    public static void setHttpClient(OkHttpClient client) {
        httpClient = client;
    }

    /**
     * A new Retrofit is built on each call, so a client set later only reaches instances built
     * after that.
     */
    public static Retrofit getClient(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
