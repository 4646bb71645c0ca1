/*
 * Exercises the recommendation screens: the list reached from the drawer with its 20-row paging,
 * the page of one recommendation, and the dialog for adding a pair of titles. The add dialog is
 * tested with its login, repeat, length and error checks. The stub server's rec.php keeps the
 * recommendations. Tests change what it answers with answer, add entries over HTTP with post, or
 * swap its handler for one that blocks on a CountDownLatch. The blocking handler makes a failure
 * arrive only after the page or dialog is gone. The add dialog is a DialogFragment tagged
 * RecommendationsChoose, reached through the activity's fragment manager, and titles are chosen in
 * its list by matching Animelist titles.
 */
package com.valdeza.animeslayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdeza.animeslayer.activites.MainActivity;
import com.valdeza.animeslayer.activites.Recommendations;
import com.valdeza.animeslayer.activites.RecommendationsPage;
import com.valdeza.animeslayer.data.Animelist;
import com.valdeza.animeslayer.helpers.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The recommendations list, a recommendation's page, adding one. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationTest extends Steps {

    /**
     * Long enough to pass the add dialog's 50-character minimum, unlike the short text used later,
     * which the dialog refuses.
     */
    static final String LONG_TEXT = "كلاهما عن مغامرات طويلة مع اصدقاء اوفياء ومعارك حماسية وموسيقى رائعة في كل حلقة.";

    static ListView openList(MainActivity main) {
        // Drawer row 15 leads to the recommendations list. As with the other lists, rows can be
        // read only once the adapter is set.
        drawer(main, 15);
        ListView list = main.findViewById(R.id.Recommendationslistview);
        waitUntil("the recommendations", () -> list.getAdapter() != null);
        return list;
    }

    /** Opens the add dialog from the menu and waits for its list of titles. */
    static Dialog openChoose(MainActivity main) {
        // The addrec menu item opens the dialog. idle runs the fragment transaction so the dialog
        // can be found by tag.
        shadowOf(main).clickMenuItem(R.id.addrec);
        idle();
        DialogFragment choose = (DialogFragment) main.getFragmentManager().findFragmentByTag("RecommendationsChoose");
        ListView titles = choose.getDialog().findViewById(R.id.list);
        // The titles load from the server after the dialog shows, so the wait needs at least one
        // entry, not just an adapter.
        waitUntil("the titles", () -> titles.getAdapter() != null && titles.getAdapter().getCount() > 0);
        return choose.getDialog();
    }

    static void pick(Dialog choose, String title) {
        ListView titles = choose.findViewById(R.id.list);
        for (int i = 0; i < titles.getAdapter().getCount(); i++) {
            // Items are Animelist objects matched on their exact title, and only the first match
            // is clicked.
            if (((Animelist) titles.getAdapter().getItem(i)).getAnime_title().equals(title)) {
                titles.performItemClick(titles.getAdapter().getView(i, null, titles), i, i);
                // idle lets the dialog react to the pick before the next pick or check.
                idle();
                return;
            }
        }
        // A missing title fails here, naming the title, rather than in a later assertion about the
        // dialog.
        throw new AssertionError(title + " is not in the list");
    }

    static void submit(Dialog choose, String text) {
        ((TextView) choose.findViewById(R.id.editText1)).setText(text);
        // button6 submits the typed text together with the two picked titles.
        choose.findViewById(R.id.button6).performClick();
    }

    @Test
    public void listOpensARecommendationsPage() {
        MainActivity main = startApp();
        ListView list = openList(main);
        // The server starts with 4 recommendations. Each row shows the first title, the second
        // title and the author.
        assertEquals(4, rows(list).getCount());
        View first = rows(list).getView(0, null, list);
        assertEquals("Sakura no Yakusoku", text(first, R.id.textView37));
        assertEquals("Umi no Majo", text(first, R.id.textView38));
        assertEquals("admin", text(first, R.id.textView42));
        // textView40 in a row opens that recommendation's page.
        first.findViewById(R.id.textView40).performClick();
        RecommendationsPage page = open(main, RecommendationsPage.class);
        List<String> shown = texts(page.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Sakura no Yakusoku") && shown.contains("Umi no Majo"));
        // The page shows both titles and the recommendation's full text.
        assertTrue(shown.toString(), shown.contains("فيلم وعد الكرز ومسلسل ساحرة البحر يجمعهما الجو الحالم والموسيقى الجميلة والشخصيات اللطيفة."));
    }

    @Test
    public void aPageListsOnlyTheRecommendationsOfItsOwnPair() throws Exception {
        // the pairs 1 + 22 and 12 + 2 read the same when their ids are written together
        JSONArray items = new JSONArray();
        // Both entries get the same Base64-encoded text, and each pair's ids go in 1id and 2id.
        for (int[] p : new int[][]{{1, 22}, {12, 2}})
            items.put(new JSONObject().put("text", Base64.getEncoder().encodeToString(LONG_TEXT.getBytes(StandardCharsets.UTF_8)))
                    .put("1id", p[0]).put("2id", p[1]).put("username", "sami").put("cr_date", "2024-09-01 11:15:00"));
        // The answer holds the array as a JSON string under json, next to the total under counts.
        answer("/LoginApi/Comment/rec.php", 200, new JSONObject().put("json", items.toString()).put("counts", 2).toString());
        MainActivity main = startApp();
        ListView list = openList(main);
        rows(list).getView(1, null, list).findViewById(R.id.textView40).performClick();
        RecommendationsPage page = open(main, RecommendationsPage.class);
        // The opened page must list exactly one entry; a match on the joined ids would list both.
        assertEquals(1, ((ListView) page.findViewById(R.id.listView3)).getAdapter().getCount());
    }

    @Test
    public void loggedInUserAddsARecommendationThatThenShows() {
        // A user is logged in before the app starts. Without a user, the add item only shows the
        // loginfirst toast.
        AppHelper.login(context(), "sami@example.com", "sami", "http://203.0.113.10/img/user/2.png", "0");
        MainActivity main = startApp();
        openList(main);
        Dialog choose = openChoose(main);
        pick(choose, "Mirai Gakuen");
        pick(choose, "Ginga Keisatsu");
        // The first pick fills textView60 and the second fills textView59.
        assertEquals("Mirai Gakuen", text(choose.getWindow().getDecorView(), R.id.textView60));
        assertEquals("Ginga Keisatsu", text(choose.getWindow().getDecorView(), R.id.textView59));
        submit(choose, LONG_TEXT);
        // A successful submit closes the dialog once the server answers, followed by the thanks
        // toast.
        waitUntil("the answer", () -> !choose.isShowing());
        assertEquals("شكرا لك , سوف يتم الاضافه بعد الموافقه عليه.", ShadowToast.getTextOfLatestToast());

        // Reopening the list fetches it again. The new entry comes first of 5 and keeps the exact
        // text sent.
        ListView list = openList(main);
        assertEquals(5, rows(list).getCount());
        View first = rows(list).getView(0, null, list);
        assertEquals("Mirai Gakuen", text(first, R.id.textView37));
        assertEquals("Ginga Keisatsu", text(first, R.id.textView38));
        assertEquals(LONG_TEXT, text(first, R.id.textView39));
        assertEquals("sami", text(first, R.id.textView42));
    }

    @Test
    public void addingChecksLoginSameAndRelatedTitlesLengthAndRepeats() {
        MainActivity main = startApp();
        openList(main);
        shadowOf(main).clickMenuItem(R.id.addrec);
        idle();
        // Without a login, the add item only shows loginfirst and adds no dialog fragment.
        assertEquals(main.getString(R.string.loginfirst), ShadowToast.getTextOfLatestToast());
        assertNull(main.getFragmentManager().findFragmentByTag("RecommendationsChoose"));

        // sami already recommended Kaze no Kishi with Tetsu no Kyojin
        AppHelper.login(context(), "sami@example.com", "sami", "http://203.0.113.10/img/user/2.png", "0");
        Dialog choose = openChoose(main);
        pick(choose, "Hikari no Tsubasa");
        pick(choose, "Hikari no Tsubasa");
        pick(choose, "Hikari no Tsubasa: Kigen");
        // After one title is picked twice and then a title that begins with it, the submit button
        // stays hidden.
        assertEquals(View.INVISIBLE, choose.findViewById(R.id.button6).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        choose.findViewById(R.id.imageButton67).performClick();
        // Two presses of imageButton67 close the dialog from this state.
        choose.findViewById(R.id.imageButton67).performClick();
        assertFalse(choose.isShowing());

        choose = openChoose(main);
        pick(choose, "Tetsu no Kyojin");
        pick(choose, "Kaze no Kishi");
        // The short text is refused with a toast straight away, before any wait.
        submit(choose, "قصير جدا");
        assertEquals("يجب ان يكون عدد الاحروف على الاقل 50", ShadowToast.getTextOfLatestToast());
        submit(choose, LONG_TEXT);
        // The server refuses this pair for this user, and its answer shows as a toast while the
        // dialog stays open.
        waitUntil("the answer", () -> "لقد قمت بالتوصية حول هذه الانميات من قبل".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(choose.isShowing());
    }

    @Test
    public void textStaysTypableAfterGoingBackAndAFailedOrLateTitleListIsNoCrash() throws Exception {
        AppHelper.login(context(), "sami@example.com", "sami", "http://203.0.113.10/img/user/2.png", "0");
        MainActivity main = startApp();
        openList(main);
        Dialog choose = openChoose(main);
        pick(choose, "Mirai Gakuen");
        pick(choose, "Ginga Keisatsu");
        View back = choose.findViewById(R.id.imageButton67);
        back.performClick();
        // Going back and picking the second title again must leave the text field with a text
        // input type that allows several lines.
        pick(choose, "Ginga Keisatsu");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                ((TextView) choose.findViewById(R.id.editText1)).getInputType());
        // Three more back presses close the dialog from here.
        for (int i = 0; i < 3; i++)
            back.performClick();
        assertFalse(choose.isShowing());

        // the titles answered with an error status
        String titles = "/Data/newSystem/NewGet.php";
        // A 500 answer for the titles list makes the dialog show the error toast.
        answer(titles, 500, "");
        shadowOf(main).clickMenuItem(R.id.addrec);
        waitUntil("the error", () -> "خطأ".equals(ShadowToast.getTextOfLatestToast()));
        dismissChoose(main);

        // the titles fail only after the dialog was closed
        CountDownLatch closed = new CountDownLatch(1);
        // The handler is replaced by one that holds the request until the latch opens. Its body,
        // which is not JSON, arrives only after the dialog is dismissed.
        server.removeContext(titles);
        server.createContext(titles, exchange -> {
            await(closed);
            answer(exchange, 200, "x");
        });
        shadowOf(main).clickMenuItem(R.id.addrec);
        idle();
        dismissChoose(main);
        closed.countDown();
        // The test passes if the late answer is handled without throwing during the second waited
        // here.
        runFor("the late failure", 1000);
    }

    static void dismissChoose(MainActivity main) {
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("RecommendationsChoose")).getDialog()
                .findViewById(R.id.imageButton67).performClick();
        // idle lets the dismissal of the add dialog run before the caller goes on.
        idle();
    }

    @Test
    public void unreadableListShowsRetryAndALateFailureOnALeftPageIsNoCrash() throws Exception {
        MainActivity main = startApp();
        latestEpisodes(main);
        String recs = "/LoginApi/Comment/rec.php";
        // A lone brace cannot be parsed, so the page shows its retry button and its loading dialog
        // is closed.
        answer(recs, 200, "{");
        drawer(main, 15);
        View retry = page(main).getView().findViewById(R.id.buttonerrorShow);
        waitUntil("the retry button", () -> retry.getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Removing the override lets the server's default handler answer again, so retry loads the
        // 4 stock entries.
        server.removeContext(recs);
        retry.performClick();
        ListView list = main.findViewById(R.id.Recommendationslistview);
        waitUntil("the recommendations", () -> list.getAdapter() != null);
        assertEquals(4, rows(list).getCount());

        CountDownLatch left = new CountDownLatch(1);
        // The new handler waits on the latch and then fails with 500. The failure therefore lands
        // after drawer row 9 has replaced the page.
        server.createContext(recs, exchange -> {
            await(left);
            answer(exchange, 500, "");
        });
        drawer(main, 15);
        drawer(main, 9);
        // Opening the latch only now makes the error reach a page that is no longer shown.
        left.countDown();
        runFor("the late failure", 1000);
    }

    /** Adds 17 recommendations to the 4 the server starts with. */
    void postSeventeen() throws Exception {
        // Seventeen distinct pairs bring the total to 21, one past a page of 20.
        int[][] pairs = {{11, 12}, {11, 13}, {11, 14}, {11, 15}, {11, 16}, {11, 17}, {11, 19}, {11, 20}, {12, 13},
                {12, 14}, {12, 15}, {12, 17}, {12, 19}, {12, 20}, {13, 15}, {13, 16}, {13, 17}};
        for (int[] p : pairs)
            post("tag=insertReccomd&email=sami%40example.com&id1=" + p[0] + "&id2=" + p[1] + "&text=" + URLEncoder.encode(LONG_TEXT, "UTF-8"));
    }

    @Test
    public void listComesTwentyAPageWithLoadMore() throws Exception {
        postSeventeen();
        MainActivity main = startApp();
        ListView list = openList(main);
        assertEquals(20, rows(list).getCount());
        assertEquals(1, footers(list));
        // Position 20 is the footer after the 20 rows. Clicking it loads the last entry and
        // removes the footer.
        list.getAdapter().getView(20, null, list).performClick();
        waitUntil("the next page", () -> footers(list) == 0);
        assertEquals(21, rows(list).getCount());
        View last = rows(list).getView(20, null, list);
        // The 21st row holds the Kaze no Kishi and Tetsu no Kyojin pair.
        assertEquals("Kaze no Kishi", text(last, R.id.textView37));
        assertEquals("Tetsu no Kyojin", text(last, R.id.textView38));
    }

    @Test
    public void recommendationsScreenComesTwentyAPageAndABadAnswerClosesItsDialog() throws Exception {
        postSeventeen();
        MainActivity main = startApp();
        // The standalone Recommendations activity is built directly and pages the same way: 20
        // rows, then one more.
        Recommendations recs = Robolectric.buildActivity(Recommendations.class, new Intent(main, Recommendations.class)).setup().get();
        ListView list = recs.findViewById(R.id.listView2);
        waitUntil("the recommendations", () -> list.getAdapter() != null);
        assertEquals(20, rows(list).getCount());
        assertEquals(1, footers(list));
        list.getAdapter().getView(20, null, list).performClick();
        waitUntil("the next page", () -> footers(list) == 0);
        assertEquals(21, rows(list).getCount());

        // An empty array with a count of 0 counts as a bad answer: retry is shown and the loading
        // dialog is closed.
        answer("/LoginApi/Comment/rec.php", 200, "{\"json\":\"[]\",\"counts\":0}");
        Recommendations again = Robolectric.buildActivity(Recommendations.class, new Intent(main, Recommendations.class)).setup().get();
        waitUntil("the retry button", () -> again.findViewById(R.id.buttonerrorShow).getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    void post(String form) throws Exception {
        // Posts the form straight to the stub server's rec.php, without going through the app.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/LoginApi/Comment/rec.php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any body other than Done fails here, so a refused pair stops the setup before the test
        // body runs.
        assertEquals("Done", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
