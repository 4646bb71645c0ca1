/*
 * Sets up process-wide state when the app starts: the default Realm configuration, an analytics
 * tracker, the static instance, Firebase and the Picasso singleton. It also owns a lazily created
 * Volley queue and the static url() mapping, which ApiClient and the queue both apply to every
 * address. getInstance returns null until onCreate has run.
 */
package com.valdeza.animeslayer.app;

import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.helpers.PicassoCache;
import com.android.volley.toolbox.HurlStack;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class App extends MultiDexApplication {

    public static final String TAG = App.class
            .getSimpleName();

    private Tracker defaultTracker;
    public static GoogleAnalytics analytics;
    public  static Tracker  tracker;

    private RequestQueue requestQueue;

    private static App instance  ;

    @Override
    public void onCreate() {
        super.onCreate();
        // deleteRealmIfMigrationNeeded wipes the default file on any model change instead of
        // migrating it. This must be set before any code asks for the default Realm.
        RealmConfiguration configuration = new RealmConfiguration.Builder(this).name("default.realm").schemaVersion(0).deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(configuration);
        // Any failure here is swallowed, so the static analytics and tracker fields may still be
        // null afterwards.
        try{
            analytics = GoogleAnalytics.getInstance(this);
            // The period is in seconds, so queued hits are sent every 30 minutes.
            analytics.setLocalDispatchPeriod(1800);
            tracker = analytics.newTracker("UA-00000000-0");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        }catch (Exception ignored){

        }

        instance = this;
        // from the google-services values in res/values (FirebaseInitProvider's work on a device)
        FirebaseApp.initializeApp(this);
        // Picasso throws IllegalStateException when a singleton already exists, and the catch
        // keeps that earlier instance.
        try {
            // Picasso.with() then shares PicassoCache's instance, which follows the address setting
            Picasso.setSingletonInstance(PicassoCache.getPicassoInstance(this));
        } catch (IllegalStateException alreadySet) {
        }
        // load the AsyncTask class early
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {}

    }


    /**
     * synchronized so that concurrent first calls share one tracker. This tracker is configured
     * from the XML resource and is separate from the static tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (defaultTracker == null) {
            GoogleAnalytics analytics2 = GoogleAnalytics.getInstance(this);
            defaultTracker = analytics2.newTracker(R.xml.global_tracker);
        }
        return defaultTracker;
    }

    /**
     * The address setting: with the system property animeslayer.server set (e.g.
     * http://127.0.0.1:8089), a request goes to that address with its own path and query.
     */
    public static String url(String url) {
        String server = System.getProperty("animeslayer.server");
        int host = url == null ? -1 : url.indexOf("://");
        if (server == null || host < 0)
            return url;
        int path = url.indexOf('/', host + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }

    public static synchronized App getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // HurlStack rewrites each request URL through url() before connecting.
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(App::url));
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Always TAG, so cancelPendingRequests(TAG) also cancels the requests added above with an
        // empty tag.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // A queue that was never created has nothing pending, and this check avoids creating one
        // just to cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

}
