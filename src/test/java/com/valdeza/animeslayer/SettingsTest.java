/*
 * Drives the settings screen reached from the MainActivity drawer and checks what each preference
 * changes later: the list look and child filter, fetching through the /app/ path, which pushes
 * show, which extras the player intent carries, and the feedback mail intent. Each test starts the
 * app with the shared Steps helpers, opens settings and taps rows by key, then reads stored values
 * from the default SharedPreferences. A tap toggles its preference, so a second tap on the same
 * key restores it, and several tests rely on that.
 */
package com.valdeza.animeslayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valdeza.animeslayer.activites.MainActivity;
import com.valdeza.animeslayer.activites.SendReport;
import com.valdeza.animeslayer.activites.SettingsActivity;
import com.valdeza.animeslayer.fragments.LastEps_f_g;
import com.valdeza.animeslayer.helpers.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The settings screen, what each of its preferences changes, the feedback e-mail. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Steps {

    /**
     * Drawer row 18 starts SettingsActivity; open then takes the started intent from MainActivity
     * and builds that screen, failing the test if none was started.
     */
    static SettingsActivity openSettings(MainActivity main) {
        drawer(main, 18);
        return open(main, SettingsActivity.class);
    }

    /** Taps the settings row of that key. */
    static void tap(SettingsActivity settings, String key) {
        // Every adapter position is scanned, and only a Preference whose key matches is clicked.
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // Clicking the row's view acts like a user tap, which toggles a checkbox or starts
                // the row's screen; idle then runs the main looper so listeners and started
                // screens settle before the caller checks.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        // An unknown key fails the test rather than doing nothing.
        throw new AssertionError(key + " is not in the settings");
    }

    /**
     * The settings screen writes to the default shared preferences of the app context, so reads
     * here see what a tap stored.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    @Test
    public void settingsOfferThePreferencesAndSendTheFeedbackMail() {
        MainActivity main = startApp();
        SettingsActivity settings = openSettings(main);
        // Rows without a key are left out, so the list holds only keyed preferences in screen
        // order.
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < settings.getListView().getAdapter().getCount(); i++) {
            Object item = settings.getListView().getAdapter().getItem(i);
            if (item instanceof Preference && ((Preference) item).getKey() != null)
                keys.add(((Preference) item).getKey());
        }
        // List equality compares position by position, so reordering the screen's preferences
        // fails this check.
        assertEquals(List.of("isListViewLook", "chiwatch", "S2_sync", "ActiveNotification2", "ActiveNotification",
                "ActiveNotificationNews", "asplayer", "maxplayer", "AutoAdm", "autoeps", "SendReport"), keys);

        // This row starts the SendReport screen instead of toggling a value.
        tap(settings, "SendReport");
        SendReport report = open(settings, SendReport.class);
        ((TextView) report.findViewById(R.id.subjText)).setText("مشكلة في التحميل");
        ((TextView) report.findViewById(R.id.messageText)).setText("لا يعمل التحميل من السيرفر الثاني");
        // Sending starts the mail intent; getNextStartedActivity takes it from the activity's
        // recorded starts.
        report.findViewById(R.id.Sendbutton).performClick();
        Intent mail = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("مشكلة في التحميل", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the message, four blank lines, then a version line; only this prefix is
        // checked because more lines may follow, and the whole body is the failure message.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("لا يعمل التحميل من السيرفر الثاني\n\n\n\n\n AppV  : 1.0\n"));
    }

    /**
     * Robolectric's package manager starts with no matching activities, so this test registers a
     * chooser and a mail app that takes plain text sends, to see which intent the report picks.
     */
    @Test
    public void feedbackMailGoesToAnotherMailAppWhereGmailIsMissing() throws Exception {
        // the device has the system chooser and a mail app for plain text, and no Gmail
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        IntentFilter chooses = new IntentFilter(Intent.ACTION_CHOOSER);
        // Both filters get CATEGORY_DEFAULT because implicit intents resolve only to activities
        // that declare it.
        for (IntentFilter f : new IntentFilter[]{sends, chooses})
            f.addCategory(Intent.CATEGORY_DEFAULT);
        for (ComponentName c : new ComponentName[]{mailApp, chooser})
            shadowOf(context().getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(mailApp, sends);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(chooser, chooses);
        SettingsActivity settings = openSettings(startApp());
        tap(settings, "SendReport");
        SendReport report = open(settings, SendReport.class);
        ((TextView) report.findViewById(R.id.messageText)).setText("لا يعمل التحميل");
        // With checkActivities on, starting an intent that no registered activity resolves throws,
        // so the click below must start an intent the registered apps handle.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        report.findViewById(R.id.Sendbutton).performClick();
        Intent mail = shadowOf(report).getNextStartedActivity();
        // The chooser carries the real send intent in EXTRA_INTENT, which is resolved below to see
        // which app would take it.
        Intent chosen = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // Only the mail app has a plain text ACTION_SEND filter, so resolving to its class shows
        // the wrapped intent is such a send.
        assertEquals(mailApp.getClassName(), context().getPackageManager().resolveActivity(chosen, 0).activityInfo.name);
        assertTrue(chosen.getStringExtra(Intent.EXTRA_TEXT).startsWith("لا يعمل التحميل\n"));
    }

    @Test
    public void lookAndChildFilterChangeTheLists() {
        MainActivity main = startApp();
        SettingsActivity settings = openSettings(main);
        // isListViewLook goes from true to false and chiwatch from false to true; the reads below
        // use the opposite defaults, so an unwritten key fails too.
        tap(settings, "isListViewLook");
        tap(settings, "chiwatch");
        assertFalse(prefs().getBoolean("isListViewLook", true));
        assertTrue(prefs().getBoolean("chiwatch", false));

        // A fresh MainActivity reads the new look and opens on LastEps_f_g.
        main = startApp();
        assertTrue(page(main) instanceof LastEps_f_g);
        AppHelper.login(context(), "sami@example.com", "sami", "http://203.0.113.10/img/user/2.png", "0");
        RecommendationTest.openList(main);
        Dialog choose = RecommendationTest.openChoose(main);
        List<String> titles = titles(choose.findViewById(R.id.list));
        assertTrue(titles.toString(), titles.contains("Mirai Gakuen"));
        // With chiwatch on, one title is missing from the choose dialog.
        assertFalse(titles.toString(), titles.contains("Natsu Matsuri"));
        // nor does a search by its title bring it back
        ((TextView) choose.findViewById(R.id.editTextff)).setText("natsu");
        // Typing in the dialog's search box filters again, and the empty result shows the search
        // keeps the hidden title out as well.
        assertEquals(List.of(), titles(choose.findViewById(R.id.list)));

        // A second tap turns chiwatch off, so reopening the list brings the title back.
        tap(settings, "chiwatch");
        RecommendationTest.openList(main);
        titles = titles(RecommendationTest.openChoose(main).findViewById(R.id.list));
        assertTrue(titles.toString(), titles.contains("Natsu Matsuri"));
    }

    @Test
    public void backupServerSendsTheListsToTheMirror() {
        // Synchronized because the handler runs on the HTTP server's threads while the test reads
        // the list.
        List<String> mirrored = Collections.synchronizedList(new ArrayList<>());
        int port = server.getAddress().getPort();
        // requests to the mirror's path are noted, then answered by the stand-in server
        server.createContext("/app/", exchange -> {
            mirrored.add(exchange.getRequestURI().toString());
            // For example, /app/NewGet.php?fu=1 is fetched from /mirror/app/NewGet.php?fu=1 on the
            // same port.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/mirror" + exchange.getRequestURI()).openConnection();
            byte[] body;
            // HttpURLConnection throws from getInputStream on error statuses, so those bodies come
            // from the error stream and are passed on unchanged.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                body = in.readAllBytes();
            }
            exchange.sendResponseHeaders(c.getResponseCode(), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        MainActivity main = startApp();
        latestEpisodes(main);
        // With S2_sync untouched, the latest episodes load without touching /app/.
        assertTrue(mirrored.toString(), mirrored.isEmpty());

        tap(openSettings(main), "S2_sync");
        // A new MainActivity reads the switch, and then both the latest episodes and the
        // recommendation list go through /app/.
        MainActivity again = startApp();
        latestEpisodes(again);
        assertTrue(mirrored.toString(), mirrored.contains("/app/NewGet.php?fu=1"));
        RecommendationTest.openList(again);
        // The ids vary, so only the getBYmultiID.php prefix is matched.
        assertTrue(mirrored.toString(), mirrored.stream().anyMatch(u -> u.startsWith("/app/getBYmultiID.php?id=")));
    }

    @Test
    public void notificationSwitchesFromTheSettingsStopPushes() {
        MainActivity main = startApp();
        SettingsActivity settings = openSettings(main);
        tap(settings, "ActiveNotificationNews");
        PushTest.push("2", "خبر جديد", "عرض دعائي جديد");
        // Both episode switches are toggled before the type 1 push, so neither push shows and the
        // list stays empty.
        tap(settings, "ActiveNotification2");
        tap(settings, "ActiveNotification");
        PushTest.push("1", "Umi no Majo", "الحلقة 9");
        assertTrue(PushTest.notifications().isEmpty());
        // Only ActiveNotification2 is turned back; ActiveNotification stays toggled, yet the next
        // episode push shows.
        tap(settings, "ActiveNotification2");
        PushTest.push("1", "Umi no Majo", "الحلقة 9");
        assertEquals(1, PushTest.notifications().size());
    }

    @Test
    public void playerSwitchesGoToThePlayerScreen() {
        MainActivity main = startApp();
        SettingsActivity settings = openSettings(main);
        // With default settings, NewSystemOp starts the player activity named below with neither
        // player extra.
        AppHelper.NewSystemOp(main, "http://media-host.example/video/1101-720.mp4", "Hikari no Tsubasa", false, false, false);
        Intent plain = shadowOf(main).getNextStartedActivity();
        assertEquals("com.app.mo.MainActivity", plain.getComponent().getClassName());
        assertFalse(plain.hasExtra("asplayer") || plain.hasExtra("maxplayer"));

        // With maxplayer on, the intent carries maxplayer as true.
        tap(settings, "maxplayer");
        AppHelper.NewSystemOp(main, "http://media-host.example/video/1101-720.mp4", "Hikari no Tsubasa", false, false, false);
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("maxplayer", false));
        // maxplayer stays on, yet after this tap the intent has asplayer and no maxplayer extra,
        // so asplayer wins when both are set.
        tap(settings, "asplayer");
        AppHelper.NewSystemOp(main, "http://media-host.example/video/1101-720.mp4", "Hikari no Tsubasa", false, false, false);
        Intent as = shadowOf(main).getNextStartedActivity();
        assertTrue(as.getBooleanExtra("asplayer", false));
        assertFalse(as.hasExtra("maxplayer"));
    }
}
