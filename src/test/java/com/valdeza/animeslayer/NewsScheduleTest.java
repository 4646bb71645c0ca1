/*
 * Drives the news list, a news page and the weekly schedule through the main screen against the
 * stub server. The tests check row texts, the intents each button starts, paging of the news list,
 * and the retry screen shown while the server is down. Every test starts the app with startApp and
 * reaches a screen by tapping a drawer row. It then waits for the list's adapter before reading
 * rows, because the lists fill only after the server answers.
 */
package com.valdeza.animeslayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorroren.animeslayer.activites.Eps;
import com.valdeza.animeslayer.activites.MainActivity;
import com.valdeza.animeslayer.activites.NewsPage;
import com.valdeza.animeslayer.activites.SettingsActivity;
import com.valdeza.animeslayer.fragments.Schedule_f;
import com.valdeza.animeslayer.fragments.reTryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** The news list and a news page, the weekly schedule. */
@RunWith(RobolectricTestRunner.class)
public class NewsScheduleTest extends Steps {

    /** Taps the news row of the drawer and waits for the news list. */
    static ListView openNews(MainActivity main) {
        // Drawer row 16 leads to the screen holding the news list. The adapter stays null until
        // the answer arrives, so callers get a list they can read at once.
        drawer(main, 16);
        ListView list = main.findViewById(R.id.Newslistview);
        waitUntil("the news", () -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void newsOpensNewsPageWithVideoShareCopySourceAndComments() {
        MainActivity main = startApp();
        ListView list = openNews(main);
        // Row 1 is the second news item. Its title is checked before the tap so the page checks
        // below refer to the right item.
        View row = rows(list).getView(1, null, list);
        assertEquals("عرض دعائي جديد لـ Tetsu no Kyojin", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Tapping the row's textView24 view is what opens the news page.
        row.findViewById(R.id.textView24).performClick();
        NewsPage page = open(main, NewsPage.class);
        assertTrue(texts(page.getWindow().getDecorView()).contains("عرض دعائي جديد لـ Tetsu no Kyojin"));

        page.findViewById(R.id.Viedobutton).performClick();
        // getNextStartedActivity takes the intent the button just fired, so each button's intent
        // is read straight after its own click.
        assertEquals("http://203.0.113.10/video/trailer-16.mp4", shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(R.id.SrcButto).performClick();
        assertEquals("https://news.example/anime/2", shadowOf(page).getNextStartedActivity().getDataString());

        page.findViewById(R.id.sharebutton).performClick();
        // The share button shows a dialog whose positive action sends the text through a chooser.
        // The SEND intent sits inside the chooser as its EXTRA_INTENT.
        MaterialDialog share = (MaterialDialog) ShadowDialog.getLatestDialog();
        share.getActionButton(DialogAction.POSITIVE).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text begins with the title and a blank line, and the rest of the item
        // follows.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("عرض دعائي جديد لـ Tetsu no Kyojin\n\n"));
        // The dialog is shown again and its negative action copies text to the clipboard. The copy
        // must equal the shared text exactly, and the toast confirms it.
        page.findViewById(R.id.sharebutton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(page.getString(R.string.copydone), ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.CommentButto).performClick();
        // idle runs the pending fragment transaction so the comments fragment can be found by its
        // tag.
        idle();
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("CommentsFragment"));
    }

    @Test
    public void newsComeTwentyFiveAPageUntilAllAreShown() {
        MainActivity main = startApp();
        ListView list = openNews(main);
        // The first page holds 25 news rows plus one footer, which means more pages remain.
        assertEquals(25, rows(list).getCount());
        assertEquals(1, footers(list));
        assertEquals("اعلان موعد الموسم الثاني من Hikari no Tsubasa", ((TextView) rows(list).getView(0, null, list).findViewById(R.id.title)).getText().toString());
        // a news item without video or source hides those buttons
        rows(list).getView(2, null, list).findViewById(R.id.textView24).performClick();
        NewsPage page = open(main, NewsPage.class);
        // INVISIBLE rather than GONE is the state the page leaves these buttons in.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.Viedobutton).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.SrcButto).getVisibility());

        // Position 25 is just past the 25 news rows, so the view there is the load-more footer,
        // and clicking it asks for the next page.
        list.getAdapter().getView(25, null, list).performClick();
        waitUntil("the next page", () -> rows(list).getCount() > 25);
        // The second page brings 5 more rows for 30 in all. The footer count drops to 0 because
        // nothing is left to load.
        assertEquals(30, rows(list).getCount());
        assertEquals(0, footers(list));
        assertEquals("عرض دعائي جديد لـ Kaze no Kishi", ((TextView) rows(list).getView(29, null, list).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void scheduleGroupsTheWeekByDayAndOpensEps() {
        MainActivity main = startApp();
        drawer(main, 17);
        ListView list = main.findViewById(R.id.Schedulelistview);
        waitUntil("the schedule", () -> list.getAdapter() != null);
        List<String> shown = new ArrayList<>();
        // Position 0 is skipped. From position 1 on, each day name from days_week is followed by
        // the one title airing that day, in week order.
        for (int i = 1; i < list.getAdapter().getCount(); i++)
            shown.add((String) list.getAdapter().getItem(i));
        String[] days = main.getResources().getStringArray(R.array.days_week);
        assertEquals(Arrays.asList(days[0], "Hikari no Tsubasa", days[1], "Kaze no Kishi", days[2], "Mirai Gakuen",
                days[3], "Hoshi no Uta", days[4], "Yami no Tantei", days[5], "Tetsu no Kyojin", days[6], "Umi no Majo"), shown);

        // a day heading opens nothing; a title opens its episodes
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        // Adapter position i holds shown[i-1], so position 3 is days[1], a heading that starts no
        // Eps screen. Position 4 is Kaze no Kishi.
        assertNull(started(main, Eps.class));
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        Intent eps = started(main, Eps.class);
        // The Eps intent carries the anime id as a string under id and the title under title.
        assertEquals("12", eps.getStringExtra("id"));
        assertEquals("Kaze no Kishi", eps.getStringExtra("title"));
    }

    @Test
    public void failedScheduleOrNewsShowsRetryThatReopensItOrOpensSettings() throws Exception {
        MainActivity main = startApp();
        // The port is kept so a new stub server can later be started on it, where the app will
        // reach it again.
        int port = server.getAddress().getPort();
        // With the server stopped, the schedule request fails and the retry screen replaces the
        // schedule.
        server.stop(0);
        drawer(main, 17);
        waitUntil("the retry screen", () -> page(main) instanceof reTryView);
        // textView65 on the retry screen opens the settings.
        main.findViewById(R.id.textView65).performClick();
        assertNotNull(started(main, SettingsActivity.class));

        server = StubServer.start(port);
        // With a server back on the same port, the retry button reopens the page that failed, here
        // the schedule.
        main.findViewById(R.id.rebutton).performClick();
        idle();
        assertTrue(page(main) instanceof Schedule_f);
        ListView list = main.findViewById(R.id.Schedulelistview);
        waitUntil("the schedule", () -> list.getAdapter() != null);

        server.stop(0);
        drawer(main, 16);
        waitUntil("the retry screen", () -> page(main) instanceof reTryView);
        server = StubServer.start(port);
        main.findViewById(R.id.rebutton).performClick();
        idle();
        ListView news = main.findViewById(R.id.Newslistview);
        // The retry must reload the news, not the schedule shown before. The wait holds until the
        // whole first page of 25 rows is in.
        waitUntil("the news", () -> news.getAdapter() != null && rows(news).getCount() == 25);
        // The activity stays open through both failures.
        assertFalse(main.isFinishing());
    }
}
