/*
 * Turns incoming Firebase data messages into system notifications, filtered by the message's
 * "type" field and by user preferences. onMessageReceived decides whether to show a message, and
 * showNotification builds and posts it. Each notification opens StartupActivity when tapped.
 * Messages with an empty data map are ignored.
 */
package com.valdeza.animeslayer.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.util.StartupActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.data.RealmController;

import io.realm.Realm;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Check if message contains a data payload.
        Map<String, String> messageData = remoteMessage.getData();
        if (messageData != null && messageData.size() > 0) {
            // "type" must parse as an integer; 1 and 2 each have their own preference checks, and
            // any other number is shown unconditionally.
            if (Integer.valueOf(messageData.get("type")) == 1) {
                boolean notifyFavourites = prefs.getBoolean("ActiveNotification"
                        , true);
                boolean notifyAllEpisodes = prefs.getBoolean("ActiveNotification2"
                        , true);

                // ActiveNotification2 takes precedence, so while it is on the ActiveNotification
                // setting is not consulted. Both default to true, so with untouched preferences
                // every type 1 message is shown.
                if (notifyAllEpisodes) {
                    showNotification(messageData.get("title"), messageData.get("message"));
                    Log.d("title",messageData.get("title"));


                } else if (notifyFavourites) {
                    Realm favRealm;
                    // Store 10 is the list DataHelper treats as favourites; the message is shown
                    // only if at least one stored entry matches its title.
                    favRealm = new RealmController().getRealm(this, 10);

                    if (new RealmController().getAnime_Anime_by_Title(messageData.get("title"), favRealm).size() > 0)
                        showNotification(messageData.get("title"), messageData.get("message"));
                    // This log runs whether or not the title matched.
                    Log.d("title",messageData.get("title"));


                }
            } else if (Integer.valueOf(messageData.get("type")) == 2) {
                // Type 2 messages depend on this one preference alone, which defaults to true.
                boolean notifyNews = prefs.getBoolean("ActiveNotificationNews"
                        , true);

                if (notifyNews  ) {
                    showNotification(messageData.get("title"), messageData.get("message"));


                }

            } else {
                showNotification(messageData.get("title"), messageData.get("message"));


            }
        }
    }

        private void showNotification(String title, String messageBody) {


                Log.d("messageBody",messageBody);

                Intent intent = new Intent(this, StartupActivity.class);
                // CLEAR_TOP brings an existing StartupActivity to the top instead of stacking
                // another copy on top of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 is reused for every notification, so they share one pending
                // intent; it is not one-shot, so tapping one leaves the others working.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                        0);

                Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(),
                        R.mipmap.ic_launcher);
                Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // The id is 1 to 1000, since nextInt(1000) returns 0 to 999. Separate
                // notifications therefore usually stack, but two that draw the same id replace
                // each other.
                notificationManager.notify(1 + new Random().nextInt(1000),notificationBuilder.build());


        }


}
