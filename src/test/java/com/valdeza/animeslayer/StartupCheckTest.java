/*
 * Tests what MainActivity does with the server's startup answers: a higher version or a
 * maintenance flag finishes it and opens Update or maintenance, and a note shows in a dialog until
 * its button is pressed. A stored launch counter sends a second NewsPage to the store update.
 * serveWith writes one changed value of the server's JSON data into a temp file and restarts the
 * server on the same port, so the address the app already uses keeps working.
 */
package com.valdeza.animeslayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdeza.animeslayer.activites.MainActivity;
import com.valdeza.animeslayer.activites.NewsPage;
import com.valdeza.animeslayer.activites.Update;
import com.valdeza.animeslayer.activites.maintenance;
import com.valdeza.animeslayer.app.AppConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.StubServer;

/** MainActivity's startup checks (version, maintenance, note) and the launch-counter gate. */
@RunWith(RobolectricTestRunner.class)
public class StartupCheckTest extends Steps {

    /** Restarts the stand-in server on its port with one top-level value of its data changed. */
    void serveWith(String field, Object value) throws Exception {
        // The base data is read fresh on each call, so changes never stack; only Number and String
        // values are handled, and any other type fails the String cast.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        if (value instanceof Number) data.addProperty(field, (Number) value);
        else data.addProperty(field, (String) value);
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The port is kept so the restarted server listens where the app already sends requests.
        int port = server.getAddress().getPort();
        server.stop(0);
        // The property points StubServer at the temp file only while it starts; clearing it in
        // finally keeps later restarts on the base data even if start throws.
        System.setProperty("animeslayer.server.data", file.getPath());
        try {
            server = StubServer.start(port);
        } finally {
            System.clearProperty("animeslayer.server.data");
        }
    }

    /** The announcement dialog shown now, or null. */
    static Dialog noteDialog() {
        // Only a dialog that is still showing and holds the note's text view counts.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.textnote) != null)
                return d;
        return null;
    }

    @Test
    public void newerVersionOpensUpdate() throws Exception {
        // A version of 2, higher than the app's own, makes the check finish MainActivity and start
        // Update.
        serveWith("version", 2);
        MainActivity main = startApp();
        // The answer comes from another thread, so the test polls until the activity is finishing.
        waitUntil("the version check", main::isFinishing);
        Update update = open(main, Update.class);
        assertTrue(texts(update.getWindow().getDecorView()).contains(update.getString(R.string.screen_update_new)));
        update.findViewById(R.id.screen_update_button).performClick();
        assertEquals(AppConst.updateDirectUrl, shadowOf(update).getNextStartedActivity().getDataString());
    }

    @Test
    public void maintenanceOpensMaintenanceScreen() throws Exception {
        serveWith("maintenance", 1);
        MainActivity main = startApp();
        waitUntil("the maintenance check", main::isFinishing);
        maintenance screen = open(main, maintenance.class);
        assertEquals(screen.getString(R.string.screen_maintenance_title), screen.getTitle().toString());
    }

    @Test
    public void sameVersionAndNoMaintenanceKeepTheApp() {
        MainActivity main = startApp();
        // The note shows once the startup answers arrive; running 1.5 s more gives a slower
        // version or maintenance answer time to act.
        waitUntil("the note", () -> noteDialog() != null);
        runFor("the startup answers", 1500);
        assertFalse(main.isFinishing());
        assertNull(started(main, Update.class));
    }

    @Test
    public void noteShowsUntilReadThenNotAgainUntilANewOne() throws Exception {
        startApp();
        waitUntil("the note", () -> noteDialog() != null);
        Dialog note = noteDialog();
        assertEquals("اهلا بكم في التحديث الجديد: تمت اضافة قائمة التوصيات ومركز تنبيهات الردود.",
                ((TextView) note.findViewById(R.id.textnote)).getText().toString());
        // closed without its button: it comes again on the next start
        note.cancel();
        startApp();
        waitUntil("the note again", () -> noteDialog() != null);
        // Pressing the note's button marks it as read, unlike cancel, so it stays closed from here
        // on.
        noteDialog().findViewById(R.id.buttonNote).performClick();
        assertNull(noteDialog());

        startApp();
        // There is no dialog to wait for here, so the test runs a fixed 1.5 s and then checks that
        // none appeared.
        runFor("the startup answers", 1500);
        assertNull(noteDialog());

        // A different note text counts as new and shows even though the earlier note was read.
        serveWith("note", "تحديث جديد: تمت اضافة جدول الحلقات الاسبوعي.");
        startApp();
        waitUntil("the new note", () -> noteDialog() != null);
        assertEquals("تحديث جديد: تمت اضافة جدول الحلقات الاسبوعي.",
                ((TextView) noteDialog().findViewById(R.id.textnote)).getText().toString());
    }

    @Test
    public void launchCounterGateOpensStoreUpdateAfterTwentyOpens() {
        // commit writes at once, so NewsPage reads 20 when it is created.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("counterUpdate2", 20).commit();
        Intent news = new Intent(context(), NewsPage.class).putExtra("title", "t").putExtra("text", "x")
                .putExtra("img", "http://203.0.113.10/img/news/1.png").putExtra("Video", "").putExtra("src", "");
        NewsPage first = Robolectric.buildActivity(NewsPage.class, news).setup().get();
        assertFalse(first.isFinishing());
        // The first NewsPage raises the counter from 20 to 21 and stays open; the second, past
        // twenty, finishes and opens Update in its store mode.
        assertEquals(21, PreferenceManager.getDefaultSharedPreferences(context()).getInt("counterUpdate2", 0));

        NewsPage second = Robolectric.buildActivity(NewsPage.class, news).setup().get();
        assertTrue(second.isFinishing());
        Update update = open(second, Update.class);
        assertTrue(texts(update.getWindow().getDecorView()).contains(update.getString(R.string.screen_update_store)));
        update.findViewById(R.id.screen_update_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.valdeza.animeslayer", shadowOf(update).getNextStartedActivity().getDataString());
    }
}
