/*
 * Checks the list screen that each drawer row opens against a fixed catalogue served over HTTP. It
 * covers which titles each row lists and in what order, and which toolbar items each row shows. It
 * also covers how search, genre, season and sort narrow or reorder the rows, and how the retry
 * item restores them. Further tests cover the four local lists with their empty states and the
 * failed-load path. Titles are read with helpers from BrowseTest, and each test starts from a
 * fresh app launch.
 */
package com.valdeza.animeslayer;

import static com.valdeza.animeslayer.BrowseTest.menu;
import static com.valdeza.animeslayer.BrowseTest.popup;
import static com.valdeza.animeslayer.BrowseTest.row;
import static com.valdeza.animeslayer.BrowseTest.rowTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valdeza.animeslayer.activites.MainActivity;
import com.valdeza.animeslayer.fragments.Animelist_f_g;
import com.valdeza.animeslayer.fragments.reTryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.StubServer;

/** The rules the browsing tests rest on: list by fu, filters and sort, my lists, the empty and failed-load paths. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest extends Steps {

    /**
     * The series row's titles in their unsorted order, which is alphabetical; restore and the
     * reversed name sort are compared against this list.
     */
    static final List<String> SERIES = Arrays.asList("Ginga Keisatsu", "Hikari no Tsubasa", "Hikari no Tsubasa: Kigen",
            "Hoshi no Uta", "Kaze no Kishi", "Mirai Gakuen", "Natsu Matsuri", "Tetsu no Kyojin", "Umi no Majo", "Yami no Tantei");

    static Menu toolbarMenu(MainActivity main) {
        // One toolbar menu serves every page; the row just opened decides which of its items are
        // visible.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void eachDrawerRowListsItsFuWithItsOwnMenu() {
        MainActivity main = startApp();
        AbsListView newest = openAnimeList(main, 2);
        // The newest row mixes series and films in the server's order, not alphabetically, and has
        // no genre item.
        assertEquals(Arrays.asList("Umi no Majo", "Tetsu no Kyojin", "Yami no Tantei", "Hoshi no Uta", "Mirai Gakuen",
                "Kaze no Kishi", "Hikari no Tsubasa", "Natsu Matsuri", "Hikari no Tsubasa: Eien no Sora",
                "Hikari no Tsubasa: Kigen", "Ginga Keisatsu", "Sakura no Yakusoku"), rowTitles(newest));
        assertFalse(toolbarMenu(main).findItem(R.id.chooseGener).isVisible());

        openAnimeList(main, 3);
        // Row 3, the series, offers genre and season; row 4 offers sort but not season.
        assertTrue(toolbarMenu(main).findItem(R.id.chooseGener).isVisible());
        assertTrue(toolbarMenu(main).findItem(R.id.sesson).isVisible());
        openAnimeList(main, 4);
        assertTrue(toolbarMenu(main).findItem(R.id.sort).isVisible());
        assertFalse(toolbarMenu(main).findItem(R.id.sesson).isVisible());

        // Row 6 narrows to four series and sets the activity title to match.
        assertEquals(Arrays.asList("Hikari no Tsubasa", "Hikari no Tsubasa: Kigen", "Mirai Gakuen", "Yami no Tantei"),
                rowTitles(openAnimeList(main, 6)));
        assertEquals(main.getString(R.string.PopularSeries), main.getTitle().toString());
        // Row 7 lists the two films and hides the sort item.
        assertEquals(Arrays.asList("Hikari no Tsubasa: Eien no Sora", "Sakura no Yakusoku"), rowTitles(openAnimeList(main, 7)));
        assertFalse(toolbarMenu(main).findItem(R.id.sort).isVisible());
    }

    @Test
    public void searchGenreSeasonAndSortNarrowAndOrderAndRestoreBringsTheListBack() {
        MainActivity main = startApp();
        AbsListView list = openAnimeList(main, 3);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbarMenu(main).findItem(R.id.action_search));
        // No shown title contains WINGS, yet two rows remain, so the search matches on something
        // other than the displayed title; setQuery without submit filters as the text changes.
        search.setQuery("WINGS", false);
        assertEquals(Arrays.asList("Hikari no Tsubasa", "Hikari no Tsubasa: Kigen"), rowTitles(list));
        // Clearing the query brings all ten series back.
        search.setQuery("", false);
        assertEquals(SERIES.size(), rowTitles(list).size());

        // Genres: every ticked genre must be there.
        menu(main, R.id.chooseGener);
        MaterialDialog genres = (MaterialDialog) ShadowDialog.getLatestDialog();
        tick(genres, main.getString(R.string.Action));
        tick(genres, main.getString(R.string.Fantasy));
        // Every ticked genre must apply, so confirming leaves only the two titles that have both.
        genres.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Hikari no Tsubasa", "Hikari no Tsubasa: Kigen"), rowTitles(list));
        // The retry item appears once a filter is active and restores the full list in its first
        // order.
        assertTrue(toolbarMenu(main).findItem(R.id.retry).isVisible());
        menu(main, R.id.retry);
        assertEquals(SERIES, rowTitles(list));

        // Season: the server's seasons, named in Arabic; the one picked narrows the list.
        menu(main, R.id.sesson);
        // The seasons come from the server, so the dialog's list view is waited for before use.
        waitUntil("the seasons", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.listvieseasonc) != null && ShadowDialog.getLatestDialog().isShowing());
        ListView seasons = ShadowDialog.getLatestDialog().findViewById(R.id.listvieseasonc);
        // Position 2 is built as the adapter would show it; its label must carry the season word
        // and the year checked below.
        View winter2024 = seasons.getAdapter().getView(2, null, seasons);
        assertTrue(texts(winter2024).toString(), texts(winter2024).toString().contains("شتاء") && texts(winter2024).toString().contains("2024"));
        seasons.performItemClick(winter2024, 2, 2);
        idle();
        // That season narrows the list to two titles, in an order that is not alphabetical.
        assertEquals(Arrays.asList("Mirai Gakuen", "Hoshi no Uta"), rowTitles(list));
        menu(main, R.id.retry);

        // Sort: name reversed, then by rating (highest first); restore gives the list as it was.
        sort(main, 1, 0);
        // Order index 1 with by index 0 reverses the name order exactly.
        List<String> reversed = new ArrayList<>(SERIES);
        Collections.reverse(reversed);
        assertEquals(reversed, rowTitles(list));
        sort(main, 0, 1);
        // Only the first four places are checked for the rating sort.
        assertEquals(Arrays.asList("Yami no Tantei", "Hikari no Tsubasa", "Hikari no Tsubasa: Kigen", "Mirai Gakuen"),
                rowTitles(list).subList(0, 4));
        menu(main, R.id.retry);
        assertEquals(SERIES, rowTitles(list));
    }

    @Test
    public void sortFirstThenRestoreBringsTheListBackInBothLooks() {
        MainActivity main = startApp();
        for (boolean listLook : new boolean[]{true, false}) {
            // The look is stored before the drawer row is opened so that the page is built in it;
            // each look uses its own view id.
            PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("isListViewLook", listLook).apply();
            drawer(main, 3);
            AbsListView list = main.findViewById(listLook ? R.id.animelistview : R.id.grid_view);
            // The list loads asynchronously, so the adapter is waited for before sorting.
            waitUntil("the list", () -> list.getAdapter() != null);
            sort(main, 1, 0);
            // Sorting first and then restoring must give back the server's order in both looks.
            menu(main, R.id.retry);
            assertEquals(SERIES, rowTitles(list));
        }
    }

    static void tick(MaterialDialog dialog, String label) {
        // Matches a genre by the adapter item's toString and clicks a freshly built view at that
        // position; a missing label fails the test by name.
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (label.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return;
            }
        throw new AssertionError("no genre " + label);
    }

    static void sort(MainActivity main, int order, int by) {
        // order picks a child of the first radio group and by picks a child of the second; idle
        // runs after confirming, before the caller reads rows.
        menu(main, R.id.sort);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radioGroup1)).getChildAt(order).performClick();
        ((RadioGroup) dialog.findViewById(R.id.radioGroup2)).getChildAt(by).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void myListsShowTheirEmptyStateAndTheStarAndPopupToggle() {
        MainActivity main = startApp();
        int[] icons = {R.drawable.add_fav, R.drawable.add_wch, R.drawable.add_wi, 0};
        int[] empty = {R.string.fav_empy, R.string.wch_empy, R.string.wi_empy, R.string.his_empy};
        // Rows 9 to 12 map to indexes 0 to 3 of both arrays; an icon of 0 means that list hides
        // its icon.
        for (int row = 9; row <= 12; row++) {
            drawer(main, row);
            View shown = page(main).getView();
            // Each list starts with no rows and shows its own empty view, text and icon.
            assertEquals(0, ((AbsListView) shown.findViewById(R.id.animelistview)).getAdapter().getCount());
            assertEquals(View.VISIBLE, shown.findViewById(R.id.emptyv).getVisibility());
            assertEquals(main.getString(empty[row - 9]), text(shown, R.id.textView4));
            ImageView icon = shown.findViewById(R.id.imageView2);
            if (icons[row - 9] == 0)
                assertEquals(View.INVISIBLE, icon.getVisibility());
            else
                assertEquals(icons[row - 9], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        AbsListView list = openAnimeList(main, 3);
        // The star adds the series to row 9's list and the popup choice adds it to row 10's, as
        // the next two checks show.
        row(list, "Kaze no Kishi").findViewById(R.id.imagestar).performClick();
        popup(row(list, "Kaze no Kishi"), 19110);
        assertEquals(Arrays.asList("Kaze no Kishi"), rowTitles(openAnimeList(main, 9)));
        assertEquals(Arrays.asList("Kaze no Kishi"), rowTitles(openAnimeList(main, 10)));

        // From the favourites list itself: the star and the popup take it out again.
        AbsListView favourites = openAnimeList(main, 9);
        // Inside the favourites list the same star removes the row; idle lets the adapter update
        // before the count is read.
        row(favourites, "Kaze no Kishi").findViewById(R.id.imagestar).performClick();
        idle();
        assertEquals(0, favourites.getAdapter().getCount());
        AbsListView wish = openAnimeList(main, 10);
        popup(row(wish, "Kaze no Kishi"), 19110);
        assertEquals(0, wish.getAdapter().getCount());
        // The drawer counter for row 9 reads 0 once the favourite is gone.
        assertEquals("0", BrowseTest.counter(main, 9));
    }

    @Test
    public void failedListLoadReturnsToThatListInTheGridLook() throws Exception {
        MainActivity main = startApp();
        // The port is kept so the server can come back at the same address the app already uses.
        int port = server.getAddress().getPort();
        server.stop(0);
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("isListViewLook", false).apply();
        drawer(main, 7);
        // With the server down, row 7 fails to load and the retry page replaces the list.
        waitUntil("the retry screen", () -> page(main) instanceof reTryView);
        server = StubServer.start(port);
        // Retry must reopen row 7 itself, in the grid look chosen above, with its title and the
        // two films.
        page(main).getView().findViewById(R.id.rebutton).performClick();
        idle();
        assertTrue(page(main) instanceof Animelist_f_g);
        assertEquals(main.getString(R.string.PopularMoives), main.getTitle().toString());
        AbsListView grid = main.findViewById(R.id.grid_view);
        waitUntil("the films", () -> grid.getAdapter() != null);
        assertEquals(Arrays.asList("Hikari no Tsubasa: Eien no Sora", "Sakura no Yakusoku"), rowTitles(grid));
    }
}
