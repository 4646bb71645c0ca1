/*
 * Builds Retrofit clients that parse JSON with Gson and run callbacks on the Android main thread.
 * Every base URL goes through App.url first, so the server-address property applies. getClient
 * keeps one shared instance and builds a new one only when the mapped base URL differs from the
 * cached one. getClient2 always builds a fresh client and leaves the cached one alone.
 */
package com.valdeza.animeslayer.api;

import android.os.Handler;
import android.os.Looper;

import com.valdeza.animeslayer.app.App;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit = null;
    // Retrofit answers on the main thread only where it finds a Dalvik VM; this does the same on any host.
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    };

    public static Retrofit getClient(String url) {
        // The check uses the mapped URL, so switching back and forth between two base URLs
        // rebuilds the client on each switch. Retrofit rejects a base URL whose path does not end
        // in a slash.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(App.url(url))) {
            retrofit = new retrofit2.Retrofit.Builder()
                    .baseUrl(App.url(url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(MAIN_THREAD)
                    .build();
        }
        return retrofit;
    }
    public static Retrofit getClient2(String url) {

        return new retrofit2.Retrofit.Builder()
                    .baseUrl(App.url(url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(MAIN_THREAD)
                    .build();
    }
}
