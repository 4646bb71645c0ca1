/*
 * Robolectric tests that drive the episode list, its Servers screen, the quality dialog, the
 * downloads page and the report and vote actions through their real views, menus and dialogs, and
 * check what each one shows or starts. The helpers open screens in a fixed order: an episode list
 * from the running app, then a Servers screen from a tapped row or built straight from an intent
 * with links, then a quality dialog from a tapped server button. Tests share app-wide state
 * (preferences, the download folder, the permissions granted and static AppHelper fields), so each
 * test sets what it needs before it opens a screen.
 */
package com.valdeza.animeslayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorroren.animeslayer.activites.Eps;
import com.valdeza.animeslayer.activites.MainActivity;
import com.valdeza.animeslayer.activites.Servers;
import com.valdeza.animeslayer.data.RealmController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tcking.github.com.giraffeplayer.GiraffePlayerActivity;

/** The episode screen, its servers, the quality dialog, watch and download, rating and report. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeTest extends Steps {

    /** Taps the episode with that title and returns the Servers screen it opens. */
    static Servers openServers(Eps eps, String episode) {
        // The row is found by its displayed title text, and the assertion message lists every
        // title so a missing episode shows what was there instead. The method returns only once
        // the rating's user count is visible, so callers get a screen whose rating load has
        // finished.
        ListView list = eps.findViewById(R.id.mylistView1);
        int position = titles(list).indexOf(episode);
        assertTrue(episode + " in " + titles(list), position >= 0);
        // The row view is built by the adapter and the position doubles as the id, which is all
        // the click listener gets here.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Servers servers = openOnceStarted(eps, Servers.class);
        TextView users = servers.findViewById(R.id.textView31);
        waitUntil("the rating", () -> users.getVisibility() == View.VISIBLE);
        return servers;
    }

    /** The row of the server list at that position, as shown. */
    static View serverRow(Servers servers, int position) {
        ListView list = servers.findViewById(R.id.listViewser);
        // Rows only exist as children after the list is laid out; getChildAt counts from the first
        // visible row, so the position is shifted by it (position 3 with row 1 first visible reads
        // child 2).
        shadowOf(list).populateItems();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps a server's button and waits for its links to resolve: the quality dialog, or null if it failed. */
    static Dialog tapServer(Servers servers, int position) {
        // The tap shows a loading dialog first; it is captured so the wait can end when that
        // dialog hides.
        serverRow(servers, position).findViewById(R.id.button2).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("the server's links", () -> !loading.isShowing());
        Dialog after = ShadowDialog.getLatestDialog();
        // A failing server leaves the loading dialog as the latest one, and a dialog without
        // R.id.listView is not the quality list, so both cases give null.
        return after != loading && after.isShowing() && after.findViewById(R.id.listView) != null ? after : null;
    }

    /**
     * Each row is built fresh from the adapter rather than read from laid-out children, so labels
     * come back in adapter order even for rows that would be off screen.
     */
    static List<String> qualityLabels(Dialog quality) {
        ListView list = quality.findViewById(R.id.listView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textitems)).getText().toString());
        return out;
    }

    // ---- the episode list -------------------------------------------------------------------

    @Test
    public void episodeScreenShowsEpisodesWithBadgesWatchedBoxSortHistoryAndStar() {
        // Opening this title also stores it in history, which the last block of the test reads.
        String t = "Hikari no Tsubasa: Kigen";
        Eps eps = openEps(startApp(), t);
        ListView list = eps.findViewById(R.id.mylistView1);
        // newest first on the first load; the four-part entry takes its label; episode 4 is a filler
        assertEquals(List.of(t + " :: OVA", t + " :: 5", t + " :: 4", t + " :: 3", t + " :: 2", t + " :: 1"), titles(list));
        // Row 0 is the OVA entry with its badge text shown, row 2 is episode 4, the filler, with
        // its badge shown, and row 1, episode 5, keeps its badge INVISIBLE, not GONE, so the row
        // layout stays the same.
        View ova = list.getAdapter().getView(0, null, list);
        assertEquals("اوفا", ((TextView) ova.findViewById(R.id.filler)).getText().toString());
        assertEquals(View.VISIBLE, ova.findViewById(R.id.filler).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.filler).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.filler).getVisibility());

        // the watched box of episode 1, then the sort: oldest first, the mark kept
        ((CheckBox) list.getAdapter().getView(5, null, list).findViewById(R.id.checkBox1)).setChecked(true);
        // After the sort episode 1 moves to row 0 and is still checked while row 1 (episode 2) is
        // not, so the watched mark follows the episode, not the row position.
        shadowOf(eps).clickMenuItem(R.id.sort);
        assertEquals(t + " :: 1", titles(list).get(0));
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox1)).isChecked());
        assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox1)).isChecked());

        // history keeps the anime; the star adds it to the favourites and takes it out again
        RealmController store = new RealmController();
        // Anime 18 is already in the store opened with 13 just from opening the screen, and the
        // store opened with 10 holds it only between the two star taps.
        assertTrue(store.getAnime_Anime_by_id("18", store.getRealm(eps, 13)));
        assertFalse(store.getAnime_Anime_by_id("18", store.getRealm(eps, 10)));
        shadowOf(eps).clickMenuItem(R.id.star);
        assertTrue(store.getAnime_Anime_by_id("18", store.getRealm(eps, 10)));
        shadowOf(eps).clickMenuItem(R.id.star);
        assertFalse(store.getAnime_Anime_by_id("18", store.getRealm(eps, 10)));
    }

    // ---- servers, qualities, download and watch ---------------------------------------------

    @Test
    public void episodeOpensServersQualitiesDownloadAndWatch() {
        // The storage permission is granted before anything opens, so the download below goes
        // straight through without a prompt.
        shadowOf(RuntimeEnvironment_app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Servers servers = openServers(openEps(startApp(), "Hikari no Tsubasa"), "Hikari no Tsubasa :: 1");
        ListView list = servers.findViewById(R.id.listViewser);
        // This episode yields four server rows, and the last is the backup row, whose button
        // starts disabled.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("سيرفر : TP", ((TextView) serverRow(servers, 2).findViewById(R.id.textView5)).getText().toString());
        // the backup server (last row) waits until the others have failed
        assertEquals(servers.getString(R.string.bserver), ((TextView) serverRow(servers, 3).findViewById(R.id.textView5)).getText().toString());
        assertFalse(serverRow(servers, 3).findViewById(R.id.button2).isEnabled());

        // Server 0 answers with two qualities, in the order its links list them.
        Dialog quality = tapServer(servers, 0);
        assertNotNull("the quality dialog", quality);
        assertEquals(List.of("عالية", "متوسطة"), qualityLabels(quality));

        // download the high quality: through com.app.mo to the DownloadManager
        ListView qualities = quality.findViewById(R.id.listView);
        // Row 0's download button leads to the next activity, and that activity's dialog, answered
        // with its negative button, is what takes the download path here.
        qualities.getAdapter().getView(0, null, qualities).findViewById(R.id.buttonDown).performClick();
        Activity mo = openNext(servers, com.app.mo.MainActivity.class);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        // The destination name comes from the title "Hikari no Tsubasa :: 1" with spaces and " ::
        // " dropped, giving HikarinoTsubasa1.mp4 under Download/animeslayer.
        DownloadManager.Request download = onlyDownload();
        assertEquals("http://video.blogspot.example/video/1101-720.mp4", shadowOf(download).getUri().toString());
        assertTrue(shadowOf(download).getDestination().toString().endsWith("/Download/animeslayer/HikarinoTsubasa1.mp4"));
        assertTrue(mo.isFinishing());

        // watch the media host's file with the quick player
        quality = tapServer(servers, 1);
        assertNotNull("the quality dialog", quality);
        qualities = quality.findViewById(R.id.listView);
        assertEquals(3, qualities.getAdapter().getCount());
        qualities.getAdapter().getView(1, null, qualities).findViewById(R.id.buttonD).performClick();
        mo = openNext(servers, com.app.mo.MainActivity.class);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent play = shadowOf(mo).getNextStartedActivity();
        assertEquals(GiraffePlayerActivity.class.getName(), play.getComponent().getClassName());
        // The played URL is the file link with "?/" plus the same built file name appended.
        assertEquals("http://media-host.example/video/1101-480.mp4?/HikarinoTsubasa1.mp4", play.getStringExtra("url"));
    }

    /**
     * context() is cast to Application so that shadowOf gives the application shadow, whose
     * grantPermissions the tests call.
     */
    static android.app.Application RuntimeEnvironment_app() {
        return (android.app.Application) context();
    }

    /** The one download the DownloadManager was given. */
    static DownloadManager.Request onlyDownload() {
        // Exactly one request must have been made; the shadow looks requests up by id, so ids 0 to
        // 9 are probed and the first found is returned, or null if none of them has one.
        DownloadManager dm = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request download = null;
        for (long id = 0; download == null && id < 10; id++)
            download = shadowOf(dm).getRequest(id);
        return download;
    }

    @Test
    public void downloadWaitsForTheStoragePermissionAndKeepsAnArabicTitle() {
        // The screen is built straight from an intent with one link and no backup, and the storage
        // permission is not granted.
        Servers servers = servers("نجوم الليل :: 2", null, "http://media-host.example/v/1101");
        ListView qualities = tapServer(servers, 0).findViewById(R.id.listView);
        qualities.getAdapter().getView(0, null, qualities).findViewById(R.id.buttonDown).performClick();
        Activity mo = openNext(servers, com.app.mo.MainActivity.class);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // no storage permission yet: it is asked for, and the screen stays for the answer
        assertEquals(1, shadowOf(mo).getLastRequestedPermission().requestCode);
        assertFalse(mo.isFinishing());

        shadowOf(RuntimeEnvironment_app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by hand after granting, and the download then goes ahead with
        // the same name rule: "نجوم الليل :: 2" becomes نجومالليل2.mp4.
        mo.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(onlyDownload()).getDestination().toString().endsWith("/Download/animeslayer/نجومالليل2.mp4"));
        assertTrue(mo.isFinishing());
    }

    // ---- rating, vote, report and help ------------------------------------------------------

    @Test
    public void servesRatingVoteReportAndHelp() {
        // Episode 2 starts with no votes, so both the rate and the user count read 0.
        Servers servers = openServers(openEps(startApp(), "Hikari no Tsubasa"), "Hikari no Tsubasa :: 2");
        TextView rate = servers.findViewById(R.id.textView29);
        TextView users = servers.findViewById(R.id.textView31);
        TextView vote = servers.findViewById(R.id.textView35);
        assertEquals("0", rate.getText().toString());
        assertEquals("0", users.getText().toString());

        // not logged in: the login screen
        vote.performClick();
        // Without a stored username the vote shows a toast and starts the Smart_Login screen
        // instead of a dialog.
        assertEquals(servers.getString(R.string.loginfirst), ShadowToast.getTextOfLatestToast());
        assertEquals("com.valdeza.animeslayer.activites.Smart_Login", shadowOf(servers).getNextStartedActivity().getComponent().getClassName());

        // Storing a username and email in the default preferences is what the next tap reads as
        // logged in; commit writes them before that tap.
        PreferenceManager.getDefaultSharedPreferences(servers).edit()
                .putString("username", "sami").putString("email", "sami@example.com").commit();
        vote.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The vote result arrives asynchronously, so the wait needs both the visible count and the
        // value 1 before the rate is read.
        waitUntil("the vote", () -> users.getVisibility() == View.VISIBLE && users.getText().toString().equals("1"));
        assertEquals("4.0", rate.getText().toString());
        assertEquals("تم التقييم", vote.getText().toString());
        assertFalse(vote.isEnabled());

        // report before any server failed: the rule is shown, nothing sent
        shadowOf(servers).clickMenuItem(R.id.report);
        MaterialDialog rule = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(servers.getString(R.string.allowrepoert), rule.getContentView().getText().toString());

        // The help item opens a dialog whose title is checked.
        shadowOf(servers).clickMenuItem(R.id.help);
        MaterialDialog help = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("مساعدة", help.getTitleView().getText().toString());
    }

    // ---- my downloads -----------------------------------------------------------------------

    @Test
    public void myDownloadsListsPlaysDeletesAndOpensSystemDownloads() throws Exception {
        // An mp4 and a text file are created before the app starts; only the mp4 is listed, and
        // without its extension.
        shadowOf(RuntimeEnvironment_app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(com.valdeza.animeslayer.helpers.AppHelper.getDownloadPath());
        dir.mkdirs();
        assertTrue(new File(dir, "HikarinoTsubasa1.mp4").createNewFile());
        assertTrue(new File(dir, "notes.txt").createNewFile());
        MainActivity main = startApp();
        drawer(main, 13);
        ListView list = main.findViewById(R.id.mydownloadslistview);
        assertEquals(List.of("HikarinoTsubasa1"), titles(list));
        shadowOf(list).populateItems();

        // a tap opens the row's menu: play
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(new File(dir, "HikarinoTsubasa1.mp4").getPath(), play.getData().getPath());

        // delete, confirmed
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(new File(dir, "HikarinoTsubasa1.mp4").exists());
        assertEquals(0, list.getAdapter().getCount());

        // The downloadManager menu item opens the system's downloads view.
        shadowOf(main).clickMenuItem(R.id.downloadManager);
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void downloadsAllowedOnlyAfterTheFirstOpenStillPlayFromTheirRows() throws Exception {
        // No permission is granted yet, so the page lists nothing even though the folder exists.
        File dir = new File(com.valdeza.animeslayer.helpers.AppHelper.getDownloadPath());
        dir.mkdirs();
        MainActivity main = startApp();
        drawer(main, 13);
        ListView list = main.findViewById(R.id.mydownloadslistview);
        assertEquals(List.of(), titles(list));

        // allowed at the system's prompt, the page resumes
        shadowOf(RuntimeEnvironment_app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(new File(dir, "HikarinoTsubasa2.mp4").createNewFile());
        // onResume is called by hand on the page, standing in for the return from the system's
        // prompt, and the folder is read again with the new file.
        page(main).onResume();
        assertEquals(List.of("HikarinoTsubasa2"), titles(list));
        shadowOf(list).populateItems();
        assertTrue(list.performItemClick(list.getChildAt(0), 0, 0));
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Earlier starts may still be queued, so intents are taken until the ACTION_VIEW one from
        // the play item.
        Intent play;
        do {
            play = shadowOf(main).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(play.getAction()));
        assertEquals(new File(dir, "HikarinoTsubasa2.mp4").getPath(), play.getData().getPath());
    }

    // ---- the rules these tests rest on ------------------------------------------------------

    static Servers servers(String title, String backup, String... links) {
        // The intent carries the links under "Servers", the episode title under "title" and, only
        // when given, the backup link under "backUPeps".
        Intent intent = new Intent(context(), Servers.class);
        intent.putStringArrayListExtra("Servers", new ArrayList<>(List.of(links)));
        intent.putExtra("title", title);
        if (backup != null)
            intent.putExtra("backUPeps", backup);
        // setup() runs the activity through create, start and resume, and idle() then lets its
        // queued work finish before the screen is returned.
        Servers servers = Robolectric.buildActivity(Servers.class, intent).setup().get();
        idle();
        return servers;
    }

    @Test
    public void failedServersAreMarkedThenBackupOpensAndReportIsAllowed() {
        com.valdeza.animeslayer.helpers.AppHelper.MenvS = 1;
        // Two links plus a backup give three rows, and the backup row, index 2, starts disabled.
        Servers servers = servers("Hikari no Tsubasa :: 1", "http://media-host.example/cdn/1101",
                "http://media-host.example/v/9999", "https://tune.pk/video/999");
        assertFalse(serverRow(servers, 2).findViewById(R.id.button2).isEnabled());

        // Before any server has failed, report only shows the rule dialog.
        shadowOf(servers).clickMenuItem(R.id.report);
        assertEquals(servers.getString(R.string.allowrepoert), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        // each link the stand-in does not know fails; the backup opens only when all have
        assertEquals(null, tapServer(servers, 0));
        assertFalse(serverRow(servers, 2).findViewById(R.id.button2).isEnabled());
        // Only the second failure, once every normal server has failed, enables the backup row.
        assertEquals(null, tapServer(servers, 1));
        assertTrue(serverRow(servers, 2).findViewById(R.id.button2).isEnabled());

        // The backup offers one quality, and its watch button starts the next activity directly
        // with the backup URL and isBackup set to true.
        Dialog quality = tapServer(servers, 2);
        ListView qualities = quality.findViewById(R.id.listView);
        assertEquals(1, qualities.getAdapter().getCount());
        qualities.getAdapter().getView(0, null, qualities).findViewById(R.id.buttonD).performClick();
        Intent mo = shadowOf(servers).getNextStartedActivity();
        assertEquals("http://media-host.example/video/1101-b720.mp4?/HikarinoTsubasa1.mp4", mo.getStringExtra("url"));
        assertTrue(mo.getBooleanExtra("isBackup", false));

        // After the failures a report is sent and confirmed by a toast, and a second report on the
        // same episode gives a different toast instead.
        shadowOf(servers).clickMenuItem(R.id.report);
        assertEquals("تم التبليغ , شكرا لك", ShadowToast.getTextOfLatestToast());
        shadowOf(servers).clickMenuItem(R.id.report);
        assertEquals("تم التبليغ مسبقا عن الحلقة", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void episodeWithNoLinksStillShowsServersScreen() {
        // With no links and no backup the screen still opens and stays open, and report is
        // accepted at once.
        Servers servers = servers("Hikari no Tsubasa :: 1", null);
        assertFalse(servers.isFinishing());
        shadowOf(servers).clickMenuItem(R.id.report);
        assertEquals("تم التبليغ , شكرا لك", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hostKindsResolveToLabelledQualities() {
        com.valdeza.animeslayer.helpers.AppHelper.mDriveCache = 1;
        // a cloudy page: one offers an mp4 source that is gone, the other only an flv one
        answer("/mp4/embed.php", 200, "<video><source src=\"http://cloudy.example/video/gone.mp4\"></video>");
        answer("/flv/embed.php", 200, "<video><source src=\"http://cloudy.example/video/2201.flv\"></video>");
        // Links map to rows 0 to 6 in order; the first packs two entries as label!!!url joined by
        // ???, which become two labelled qualities.
        Servers servers = servers("Sakura no Yakusoku", null,
                "عالية!!!http://cdn.afdah.example/video/2201-720.mp4???منخفضة!!!http://cdn.afdah.example/video/2201-360.mp4",
                "https://photos.google.com/share/AF1QipE2201", "files/sakura/1.mp4",
                "https://tune.pk/video/701501", "http://203.0.113.20/android/gdrive.php?id=drv1501",
                "http://www.cloudy.ec/mp4/embed.php?id=1", "http://www.cloudy.ec/flv/embed.php?id=2");
        // Both cloudy rows resolve to .flv URLs, the first even though its page offered gone.mp4,
        // and the appended file name takes the .flv extension.
        assertEquals("http://cloudy.example/video/gone.flv?/SakuranoYakusoku.flv", ((ListView) tapServer(servers, 5).findViewById(R.id.listView)).getAdapter().getItem(0));
        assertEquals("http://cloudy.example/video/2201.flv?/SakuranoYakusoku.flv", ((ListView) tapServer(servers, 6).findViewById(R.id.listView)).getAdapter().getItem(0));
        assertEquals(List.of("عالية", "منخفضة"), qualityLabels(tapServer(servers, 0)));
        // The photos link gives two labels, the relative files path resolves to one full URL on a
        // host, and the tune.pk labels end in a space, so the expected strings keep it.
        assertEquals(List.of("منخفضة", "منخفضة جدا"), qualityLabels(tapServer(servers, 1)));
        Dialog files = tapServer(servers, 2);
        assertEquals(List.of("متوسطة"), qualityLabels(files));
        assertEquals("http://203.0.113.10/video/sakura-1.mp4?/SakuranoYakusoku.mp4", ((ListView) files.findViewById(R.id.listView)).getAdapter().getItem(0));
        assertEquals(List.of("منخفضة ", "منخفضة جدا "), qualityLabels(tapServer(servers, 3)));

        // a drive link: its cookie goes with the watch to the in-app player
        Dialog drive = tapServer(servers, 4);
        ListView qualities = drive.findViewById(R.id.listView);
        qualities.getAdapter().getView(0, null, qualities).findViewById(R.id.buttonD).performClick();
        Activity mo = openNext(servers, com.app.mo.MainActivity.class);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        Intent play = shadowOf(mo).getNextStartedActivity();
        assertEquals(com.app.mo.player.class.getName(), play.getComponent().getClassName());
        assertEquals("http://203.0.113.10/video/1501-gd.mp4?/SakuranoYakusoku.mp4", play.getStringExtra("url"));
        // The cookie extra rides with the URL so the player can fetch the drive file.
        assertEquals("DRIVE_STREAM=ds1501", play.getStringExtra("cookie"));
    }
}
