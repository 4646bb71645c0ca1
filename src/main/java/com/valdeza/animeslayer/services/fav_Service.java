/*
 * Runs on each alarm broadcast. Unless notifications are switched off, it asks the API
 * asynchronously for the latest episodes. In the callback it checks each episode against the
 * favourites store and against the text last notified for that anime, then records and notifies
 * the new ones. Every preference write goes through one editor that is applied after the loop, so
 * nothing is written unless a response body arrives.
 */
package com.valdeza.animeslayer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorroren.animeslayer.activites.Eps;
import com.valdeza.animeslayer.api.ApiClient;
import com.valdeza.animeslayer.api.ApiInterface;
import com.valdeza.animeslayer.data.Lasteps;
import com.valdeza.animeslayer.data.RealmController;
import com.valdeza.animeslayer.helpers.AppHelper;

import io.realm.Realm;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fired by the repeating alarm that AppHelper.run_Notification sets. Fetches the latest episodes and
 * notifies each one whose anime is in the favourites (Realm store 10) and whose episode text
 * differs from the one last notified for that anime (pref "favEp" + id).
 */
public class fav_Service extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The same preference gates favourite notifications in MyFirebaseMessagingService.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ActiveNotification", true))
            return;

        // Retrofit needs a base URL that ends in a slash, and both choices do; the request paths
        // of ApiInterface are resolved against it.
        ApiInterface api = ApiClient.getClient(AppHelper.Server2(context) ? "https://mirror.example/app/" : "https://primary.example/Data/newSystem/").create(ApiInterface.class);
        Call<List<Lasteps>> call = api.GetLasteps(1);
        call.enqueue(new Callback<List<Lasteps>>() {
            @Override
            public void onResponse(Call<List<Lasteps>> call, Response<List<Lasteps>> response) {
                List<Lasteps> lastEps = response.body();
                // A null body, such as from an error status, ends the callback with no preference
                // written and no notification.
                if (lastEps == null)
                    return;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                Realm favRealm = new RealmController().getRealm(context, 10);
                for (Lasteps lasteps : lastEps) {
                    String key = "favEp" + lasteps.getId();
                    String eps = lasteps.getEps_title();
                    // Traced: if favEp7 holds "Ep 12" and the answer for anime 7 says "Ep 12", the
                    // episode is skipped; "Ep 13" goes on only if anime 7 is found in store 10.
                    if (eps == null || eps.equals(prefs.getString(key, null))
                            || !new RealmController().getAnime_Anime_by_id(lasteps.getId(), favRealm))
                        continue;
                    // The text is recorded before notifying, so the next alarm skips this episode.
                    editor.putString(key, eps);

                    Intent epsIntent = new Intent(context, Eps.class);
                    epsIntent.putExtra("id", lasteps.getId());
                    epsIntent.putExtra("title", lasteps.getAnime_title());
                    AppHelper.showNotification(context, epsIntent, lasteps.getAnime_title(), eps,
                            lasteps.getId().hashCode(), lasteps.getImg_url());
                }
                // apply writes in the background, and this one call covers every anime stored in
                // the loop.
                editor.apply();
            }

            // A failed request writes nothing, so the next alarm asks again with the same stored
            // texts.
            @Override
            public void onFailure(Call<List<Lasteps>> call, Throwable t) {
            }
        });
    }
}
