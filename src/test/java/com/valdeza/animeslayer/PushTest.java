/*
 * Checks how push data messages and the favourites alarm turn into notifications: which ones
 * appear under the notification preferences and saved favourites, what they say, and which screen
 * a tap opens. Messages go straight into the messaging service's onMessageReceived. Preferences go
 * to the default shared preferences and favourites are saved to Realm. Each test sets up that
 * state first, then reads what the shadow NotificationManager has collected. The boot receiver
 * arms a repeating alarm whose PendingIntent targets fav_Service, and the tests fire that
 * PendingIntent by hand or call fav_Service's onReceive directly.
 */
package com.valdeza.animeslayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import com.android.util.StartupActivity;
import com.lorroren.animeslayer.activites.Eps;
import com.valdeza.animeslayer.activites.MainActivity;
import com.valdeza.animeslayer.data.Animelist;
import com.valdeza.animeslayer.data.RealmController;
import com.valdeza.animeslayer.receiver.runService;
import com.valdeza.animeslayer.services.MyFirebaseMessagingService;
import com.valdeza.animeslayer.services.fav_Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** Push messages and the favourites alarm. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends Steps {

    /** Hands a data message to the service as Firebase does: a RemoteMessage made of the received extras. */
    static void push(String type, String title, String message) {
        // A null type leaves the key out, so a message without a type can be sent.
        Bundle data = new Bundle();
        if (type != null) data.putString("type", type);
        data.putString("title", title);
        data.putString("message", message);
        data.putString("from", "/topics/get_all");
        // A new service instance handles each message. idle then lets any work it posted to the
        // main looper finish before notifications are read.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        idle();
    }

    static List<Notification> notifications() {
        // Returns every notification posted so far in the test, which is how the counts below are
        // taken.
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static String title(Notification n) {
        // Title and text are read back from the extras, where Notification.Builder stores the
        // content title and text.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static void prefs(String key, boolean value) {
        // commit writes synchronously, so the next push already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean(key, value).commit();
    }

    static void favourite(String id, String title) {
        Animelist anime = new Animelist();
        anime.setId(id);
        anime.setAnime_title(title);
        // Only id and title are set on the favourite, which is all these tests read back from its
        // notifications.
        new RealmController().Save_to(anime, new RealmController().getRealm(context(), 10));
    }

    @Test
    public void episodePushNotifiesAndTapOpensTheStart() throws Exception {
        // The push's title and message pass unchanged into the notification's title and text.
        push("1", "Umi no Majo", "الحلقة 9 متوفرة الان");
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("Umi no Majo", title(n));
        assertEquals("الحلقة 9 متوفرة الان", text(n));

        // Sending the content intent starts StartupActivity. Once set up, StartupActivity itself
        // goes on to MainActivity.
        n.contentIntent.send();
        Intent tapped = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), tapped.getComponent().getClassName());
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class, tapped).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // two shown at once: each opens the start when tapped
        push("2", "خبر جديد", "عرض دعائي جديد");
        push("3", "تحديث", "اصدار جديد من التطبيق");
        // n is skipped because its intent was already sent; every other notification must also
        // lead to StartupActivity.
        for (Notification shown : notifications())
            if (shown != n) {
                shown.contentIntent.send();
                assertTrue(startsScreen(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity(), StartupActivity.class));
            }
    }

    @Test
    public void preferencesAndFavouritesDecideWhichPushesNotify() {
        // With ActiveNotification2 off, an episode push for an anime that is not a favourite gives
        // nothing. After the anime is saved as a favourite, the same push notifies.
        prefs("ActiveNotification2", false);
        push("1", "Umi no Majo", "الحلقة 9");
        assertEquals(0, notifications().size());
        favourite("17", "Umi no Majo");
        push("1", "Umi no Majo", "الحلقة 9");
        assertEquals(1, notifications().size());
        // Turning ActiveNotification off as well stops even the favourite's push, so the count
        // stays at 1.
        prefs("ActiveNotification", false);
        push("1", "Umi no Majo", "الحلقة 10");
        assertEquals(1, notifications().size());

        // Type 2 pushes notify while ActiveNotificationNews is on and add nothing once it is off.
        push("2", "خبر جديد", "عرض دعائي جديد");
        assertEquals(2, notifications().size());
        prefs("ActiveNotificationNews", false);
        push("2", "خبر جديد", "عرض دعائي اخر");
        assertEquals(2, notifications().size());

        // A type 3 push still notifies with all three preferences set here turned off.
        push("3", "تحديث", "اصدار جديد من التطبيق");
        assertEquals(3, notifications().size());
        assertTrue(notifications().stream().anyMatch(n -> title(n).equals("تحديث")));
    }

    @Test
    public void bootArmsTheFavouritesAlarmThatNotifiesANewEpisodeOnce() throws Exception {
        favourite("17", "Umi no Majo");
        // The boot receiver is called directly with BOOT_COMPLETED, the broadcast it answers at
        // start-up.
        new runService().onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm repeats every 300000 ms, five minutes, and its operation targets fav_Service.
        assertEquals(300000, alarm.interval);
        assertEquals(fav_Service.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The check started by the alarm finishes in the background, hence the wait for the
        // notification.
        alarm.operation.send();
        waitUntil("the notification", () -> notifications().size() > 0);
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("Umi no Majo", title(n));
        // This notification opens Eps for the favourite's id, while a push notification opens the
        // start screen.
        Intent eps = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Eps.class.getName(), eps.getComponent().getClassName());
        assertEquals("17", eps.getStringExtra("id"));

        // the same episode is not told twice
        alarm.operation.send();
        // A fixed wait of 1500 ms is used instead of a condition, since success here is the
        // absence of a new notification.
        runFor("the second run", 1500);
        assertEquals(1, notifications().size());
    }

    @Test
    public void eachFavouriteNotificationOpensItsOwnAnime() {
        favourite("17", "Umi no Majo");
        favourite("16", "Tetsu no Kyojin");
        // onReceive with an empty intent runs the same check the alarm runs; with two favourites
        // it posts two notifications.
        new fav_Service().onReceive(context(), new Intent());
        waitUntil("the notifications", () -> notifications().size() == 2);
        for (Notification n : notifications())
            assertEquals(title(n), title(n).equals("Umi no Majo") ? "17" : "16", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("id"));
    }

    @Test
    public void everyBootArmsTheAlarmAndTheSwitchStopsIt() throws Exception {
        AlarmManager manager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        new runService().onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(manager).peekNextScheduledAlarm();
        // a reboot drops the alarm; the next boot must arm it again
        manager.cancel(alarm.operation);
        // Nothing is scheduled after the cancel, so the non-null check after the second boot shows
        // that the receiver armed the alarm again.
        assertNull(shadowOf(manager).peekNextScheduledAlarm());
        new runService().onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(manager).peekNextScheduledAlarm());

        // favourites off, or no favourite with a new episode: nothing is told
        favourite("17", "Umi no Majo");
        // The first send runs with the favourites preference off. The second, after it is back on,
        // runs with no favourites left in Realm.
        prefs("ActiveNotification", false);
        alarm.operation.send();
        prefs("ActiveNotification", true);
        // Deleting every Animelist record removes all favourites in one transaction.
        new RealmController().getRealm(context(), 10).executeTransaction(r -> r.delete(Animelist.class));
        alarm.operation.send();
        runFor("the alarm runs", 1500);
        // Neither run may notify, and the 1500 ms wait covers both background runs before the
        // check.
        assertTrue(notifications().isEmpty());
    }
}
