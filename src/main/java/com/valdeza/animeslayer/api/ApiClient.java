package com.valdeza.animeslayer.api;

import com.valdeza.animeslayer.app.App;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit = null;

    public static Retrofit getClient(String url) {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(App.url(url))) {
            retrofit = new retrofit2.Retrofit.Builder()
                    .baseUrl(App.url(url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
    public static Retrofit getClient2(String url) {

        return new retrofit2.Retrofit.Builder()
                    .baseUrl(App.url(url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
    }
}
