/*
 * Robolectric tests drive the main screen against the stub server and check what it shows: the
 * latest episodes in list and grid look, the drawer's anime and film lists, the user's own lists,
 * a series' story, related titles and recommendations, and the retry screen. Each test starts the
 * app with the inherited startApp, moves on by clicking views, drawer rows or toolbar items, and
 * reads rows back through the static steps at the bottom. The list or grid look comes from the
 * default shared preference "isListViewLook", which a test sets before the next page is built. The
 * inherited server field is shared; tests that stop it or add a context restart it or remove the
 * context before they end.
 */
package com.valdeza.animeslayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.AbsListView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorroren.animeslayer.activites.Eps;
import com.valdeza.animeslayer.activites.MainActivity;
import com.valdeza.animeslayer.activites.Recommendations;
import com.valdeza.animeslayer.activites.RecommendationsPage;
import com.valdeza.animeslayer.activites.SettingsActivity;
import com.valdeza.animeslayer.fragments.Animelist_f_g;
import com.valdeza.animeslayer.fragments.LastEps_f;
import com.valdeza.animeslayer.fragments.LastEps_f_g;
import com.valdeza.animeslayer.fragments.reTryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import server.StubServer;

/** Latest episodes, anime lists, my lists, story / related / recommendations, retry. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends Steps {

    /**
     * The series title several tests look up as a row of the full anime list; it is the second
     * title in that list's expected order.
     */
    static final String SERIES = "Hikari no Tsubasa";

    @Test
    public void latestEpisodesInListAndGridRefreshAndOpenEps() throws Exception {
        MainActivity main = startApp();
        AbsListView latest = latestEpisodes(main);
        // Only the first three rows are compared, so rows further down the page do not affect this
        // check.
        assertEquals(Arrays.asList("Umi no Majo", "Tetsu no Kyojin", "Yami no Tantei"), rowTitles(latest).subList(0, 3));

        // Pulling the list down reloads the page.
        Fragment first = page(main);
        pullDown(first.getView());
        assertTrue(page(main) != first && page(main) instanceof LastEps_f);
        // These rows after the pull are the baseline that the grid must match once the look
        // changes.
        AbsListView reloaded = latestEpisodes(main);

        // The look setting turned to grid, the refresh item reloads the page as a grid.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("isListViewLook", false).apply();
        menu(main, R.id.action_refresh);
        assertTrue(page(main) instanceof LastEps_f_g);
        AbsListView grid = main.findViewById(R.id.grid_view);
        // The grid fills only after the server answers; the null check comes first so getCount is
        // never called on a missing adapter.
        waitUntil("the grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // The list and the grid must show the same titles in the same order.
        assertEquals(rowTitles(reloaded), rowTitles(grid));

        // Position 1 is the second row, "Tetsu no Kyojin" in the order checked earlier; the card
        // view inside the row takes the tap, not the row itself.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.cardview).performClick();
        Intent eps = started(main, Eps.class);
        assertEquals("Tetsu no Kyojin", eps.getStringExtra("title"));
        // The Eps intent carries both title and id as string extras, so the id is compared as the
        // string "16".
        assertEquals("16", eps.getStringExtra("id"));
    }

    @Test
    public void drawerAnimeListsFromServerInListAndGridLook() {
        MainActivity main = startApp();
        // Drawer row 3 opens the full list; the title check shows that the activity title switched
        // to the AnimeList string.
        AbsListView list = openAnimeList(main, 3);
        assertEquals(main.getString(R.string.AnimeList), main.getTitle().toString());
        // The whole list is compared, so both the number of titles and their alphabetical order
        // must match.
        assertEquals(Arrays.asList("Ginga Keisatsu", "Hikari no Tsubasa", "Hikari no Tsubasa: Kigen", "Hoshi no Uta",
                "Kaze no Kishi", "Mirai Gakuen", "Natsu Matsuri", "Tetsu no Kyojin", "Umi no Majo", "Yami no Tantei"),
                rowTitles(list));

        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("isListViewLook", false).apply();
        // With the grid look set, drawer row 4 builds the grid page, which shows only the two
        // films.
        drawer(main, 4);
        assertTrue(page(main) instanceof Animelist_f_g);
        AbsListView grid = main.findViewById(R.id.grid_view);
        // Only the adapter is awaited; the exact two-title comparison then checks the count as
        // well.
        waitUntil("the films", () -> grid.getAdapter() != null);
        assertEquals(Arrays.asList("Hikari no Tsubasa: Eien no Sora", "Sakura no Yakusoku"), rowTitles(grid));
    }

    @Test
    public void myListsFromRowStarPopupAndHistoryWithDrawerCounters() {
        MainActivity main = startApp();
        AbsListView list = openAnimeList(main, 3);
        // Each of the four rows reaches the user's lists another way: the star, popup item 19110,
        // popup item 19111, and opening the series.
        row(list, "Kaze no Kishi").findViewById(R.id.imagestar).performClick();
        popup(row(list, "Mirai Gakuen"), 19110);
        popup(row(list, "Hoshi no Uta"), 19111);
        row(list, SERIES).findViewById(R.id.cardview).performClick();
        // Opening the Eps screen is what puts SERIES into the list behind drawer row 12.
        Eps eps = openEps(main);

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        idle();
        // Each of drawer rows 9 to 12 counts exactly one entry, one per way used above.
        assertEquals(Arrays.asList("1", "1", "1", "1"), Arrays.asList(counter(main, 9), counter(main, 10), counter(main, 11), counter(main, 12)));
        String[] expected = {"Kaze no Kishi", "Mirai Gakuen", "Hoshi no Uta", SERIES};
        // Row number minus 9 indexes the expected titles, e.g. row 11 maps to index 2, "Hoshi no
        // Uta".
        for (int row = 9; row <= 12; row++) {
            drawer(main, row);
            AbsListView mine = main.findViewById(R.id.animelistview);
            assertEquals(Arrays.asList(expected[row - 9]), rowTitles(mine));
        }
    }

    @Test
    public void storyRelatedAndRecommendationsOfAnAnime() {
        MainActivity main = startApp();
        AbsListView list = openAnimeList(main, 3);
        row(list, SERIES).findViewById(R.id.AboutBut).performClick();
        // The story dialog appears only after the server answers, so the test polls for the newest
        // dialog until it is a MaterialDialog.
        waitUntil("the story", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog story = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(SERIES, story.getTitleView().getText().toString());
        // The content text is also the failure message, so a failed check shows what the dialog
        // said.
        assertTrue(story.getContentView().getText().toString(), story.getContentView().getText().toString().contains("PG-13"));
        story.dismiss();

        row(list, "Kaze no Kishi").findViewById(R.id.cardview).performClick();
        Eps eps = openEps(main);
        eps.findViewById(R.id.a4).performClick();
        Recommendations recs = open(eps, Recommendations.class);
        // The Recommendations screen lists one entry for "Kaze no Kishi", whose row shows the
        // series it starts from and the recommended one.
        ListView recList = recs.findViewById(R.id.listView2);
        waitUntil("the recommendations", () -> recList.getAdapter() != null);
        assertEquals(1, recList.getAdapter().getCount());
        View rec = recList.getAdapter().getView(0, null, recList);
        assertEquals(Arrays.asList("Kaze no Kishi", "Tetsu no Kyojin"), Arrays.asList(
                text(rec, R.id.textView37), text(rec, R.id.textView38)));
        rec.findViewById(R.id.textView40).performClick();
        RecommendationsPage page = open(recs, RecommendationsPage.class);
        assertEquals("Tetsu no Kyojin", text(page.getWindow().getDecorView(), R.id.textView46));
        // All texts of the page are collected; the exact count line with the value 1 must be one
        // of them, and the whole collection is the failure message.
        assertTrue(texts(page.getWindow().getDecorView()).toString(),
                texts(page.getWindow().getDecorView()).contains("عدد الاشخاص الذين قاموا بالتوصية : 1"));

        // The anime list from the start is still the one behind the Eps screens, so its rows can
        // open a second Eps.
        row(list, SERIES).findViewById(R.id.cardview).performClick();
        Eps eps2 = openEps(main);
        eps2.findViewById(R.id.a3).performClick();
        idle();
        // The related titles sit in the dialog of a support DialogFragment tagged "Related", found
        // after idle() has run its transaction.
        ListView relatedList = ((android.support.v4.app.DialogFragment) eps2.getSupportFragmentManager()
                .findFragmentByTag("Related")).getDialog().findViewById(R.id.list);
        waitUntil("the related titles", () -> relatedList.getAdapter() != null);
        // Both the order and the count of the related titles are checked.
        assertEquals(Arrays.asList("Hikari no Tsubasa: Kigen", "Hikari no Tsubasa: Eien no Sora"), rowTitles(relatedList));
    }

    @Test
    public void failedLoadShowsRetryWhoseButtonReopensTheScreen() throws Exception {
        // The port is kept so the server can come back on the same address; stop(0) closes it at
        // once, so the first load fails.
        int port = server.getAddress().getPort();
        server.stop(0);
        MainActivity main = startApp();
        waitUntil("the retry screen", () -> page(main) instanceof reTryView);
        View retry = page(main).getView();
        // This view on the retry screen starts SettingsActivity.
        retry.findViewById(R.id.textView65).performClick();
        assertNotNull(started(main, SettingsActivity.class));
        // The new server listens on the old port, so the app's requests reach it without a new
        // address.
        server = StubServer.start(port);
        retry.findViewById(R.id.rebutton).performClick();
        idle();
        // With no look preference set the reload builds the list page again.
        assertTrue(page(main) instanceof LastEps_f);
        latestEpisodes(main);
    }

    @Test
    public void latestEpisodesFailingAfterTheUserLeftThemKeepTheNextPage() throws Exception {
        // The scenario runs once in list look and once in grid look.
        for (boolean listLook : new boolean[]{true, false}) {
            // the latest episodes answer, unreadable, only once the user has gone on to his favourites
            CountDownLatch left = new CountDownLatch(1);
            // The handler blocks on the latch, so the answer for the latest episodes cannot arrive
            // before the user has left the page.
            server.createContext("/Data/newSystem/NewGet.php", exchange -> {
                await(left);
                answer(exchange, 200, "x");
            });
            // The preference is written through context() because the app has not started yet.
            PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("isListViewLook", listLook).apply();
            MainActivity main = startApp();
            // List look must give the list page, grid look any other page.
            assertTrue(page(main) instanceof LastEps_f == listLook);
            drawer(main, 9);
            Fragment favourites = page(main);
            left.countDown();
            // After the latch opens, the late answer is given a second to arrive before the page
            // is checked.
            runFor("the late answer", 1000);
            // The favourites page must still be the shown fragment, so the late failure did not
            // replace it.
            assertSame(favourites, page(main));
            // The handler is removed so the next loop pass can register this path again.
            server.removeContext("/Data/newSystem/NewGet.php");
        }
    }

    // ---- steps -----------------------------------------------------------------------------

    /**
     * Pull to refresh: what SwipeRefreshLayout calls when a pull is released (its release
     * animation does not run without drawing here).
     */
    static void pullDown(View page) throws Exception {
        // Reflection reads the private mListener of SwipeRefreshLayout and calls onRefresh
        // directly; if that field is renamed or no listener is set, the step throws.
        SwipeRefreshLayout swipe = page.findViewById(R.id.swiperefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
    }

    /** Picks an item of the toolbar's menu, as a tap on it does. */
    static void menu(MainActivity main, int item) {
        // idle() runs first so the toolbar menu has been built; performIdentifierAction returns
        // false when no item with that id handles the tap, which fails the assertion.
        idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
        idle();
    }

    /** The titles the rows of a list or grid show, in order. */
    static List<String> rowTitles(AbsListView list) {
        // Every position is built anew from the adapter with a null convertView, so rows off
        // screen count too, and list and grid work alike.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(text(list.getAdapter().getView(i, null, list), R.id.title));
        return out;
    }

    static View row(AbsListView list, String title) {
        // rowTitles is called twice; the second call only builds the failure message, which lists
        // every title.
        int i = rowTitles(list).indexOf(title);
        assertTrue(title + " in " + rowTitles(list), i >= 0);
        // The row returned is newly built by the adapter, not the view on screen.
        return list.getAdapter().getView(i, null, list);
    }

    /** Opens the row's popup and taps its item with that id. */
    static void popup(View row, int item) {
        row.findViewById(R.id.imageBota).performClick();
        idle();
        // Robolectric's shadow of the application gives the popup window last shown; its content
        // view holds a ListView whose items are MenuItems.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == item) {
                // The position is passed as both position and id; once an item is clicked and
                // idled, the step returns, so only the first item with that id is used.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                idle();
                return;
            }
        }
        // Reaching here means no item in the popup had the requested id.
        throw new AssertionError("no popup item " + item);
    }

    static String counter(MainActivity main, int row) {
        ListView drawer = main.findViewById(R.id.left_drawer_listview);
        // The drawer row is built anew from the adapter, so the counter text reflects the
        // adapter's current data.
        return text(drawer.getAdapter().getView(row, null, drawer), R.id.textView16);
    }
}
