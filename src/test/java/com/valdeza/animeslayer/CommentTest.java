/*
 * Robolectric tests cover the comments dialog of an episode, the reply thread screen and the
 * notification centre against the stub server. A test signs in through AppHelper, opens the Eps
 * screen for TITLE, taps views, and checks both what the lists show and what the server stored,
 * asking the server directly through ask() with form-encoded POSTs to the Commentv2 endpoint.
 * row() lays a ListView out and returns a visible child, so taps and reads reach real rows; find()
 * builds every row from the adapter to locate a text. Tests change the server through answer(),
 * removeContext or a restart on a replaced data file, and wait for each asynchronous load with
 * waitUntil before asserting.
 */
package com.valdeza.animeslayer;

import static com.valdeza.animeslayer.AccountTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorroren.animeslayer.activites.Eps;
import com.valdeza.animeslayer.activites.MainActivity;
import com.valdeza.animeslayer.activites.NotificationCenter;
import com.valdeza.animeslayer.activites.Smart_Login;
import com.valdeza.animeslayer.activites.replayComment;
import com.valdeza.animeslayer.helpers.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import server.StubServer;

/** The comments dialog, the reply thread and the notification centre. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest extends Steps {
    /**
     * The title whose comments the stub server holds; every comment request and server check in
     * this class uses it.
     */
    static final String TITLE = "Hikari no Tsubasa";
    /**
     * C1 is server comment 1 and comes first oldest-first; C2 is comment 2, whose thread holds the
     * reply R1; C3 is the top row in the dialog's opening order.
     */
    static final String C1 = "مرحبا بكم في صفحة تعليقات اجنحة النور، يرجى الالتزام بقوانين التعليق وعدم الحرق.";
    static final String C2 = "الحلقة السادسة كانت رائعة جدا! من ينتظر الحلقة القادمة؟";
    static final String C3 = "الرسوم في هذا الموسم افضل بكثير من الموسم الاول.";
    static final String R1 = "انا ايضا انتظرها، شكرا على تعليقك.";

    // ---- the user's way in ---------------------------------------------------------------

    static void loginAs(String email, String name) {
        // AccountTest.deviceId() runs before AppHelper.login, which is given the email and name
        // together with a fixed photo URL and an empty last argument.
        AccountTest.deviceId();
        AppHelper.login(context(), email, name, "http://203.0.113.10/img/user/1.png", "");
    }

    /** Taps the episode screen's comments button; returns the comments dialog with its first page loaded. */
    static Dialog openComments(Eps eps) {
        // The pending requests are taken before the tap and checked inside the wait, so the dialog
        // counts as loaded only once that set is empty.
        Set<?> loads = pendingRequests();
        eps.findViewById(R.id.a2).performClick();
        idle();
        // The CommentsFragment is found by tag only after idle(), once its fragment transaction
        // has run.
        Dialog dialog = ((DialogFragment) eps.getSupportFragmentManager().findFragmentByTag("CommentsFragment")).getDialog();
        ListView list = dialog.findViewById(R.id.comlistView);
        // the dialog loads once as it opens and once more as its sort spinner is set
        waitUntil("the comments", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && loads.isEmpty());
        return dialog;
    }

    static Dialog openComments() {
        return openComments(openEps(startApp(), TITLE));
    }

    /** Taps a comment's text in the list, which opens its reply thread. */
    static replayComment openThread(Eps eps, ListView list, String comment) {
        // If the text is not found, find gives -1, and row() then fails with "row -1 is not
        // shown".
        row(list, find(list, comment)).findViewById(R.id.textView21).performClick();
        return openOnceStarted(eps, replayComment.class);
    }

    static ListView list(Dialog comments) {
        return comments.findViewById(R.id.comlistView);
    }

    /** The shown row of a list position (the list is laid out as on screen). */
    static View row(ListView list, int position) {
        // setSelection scrolls the position into view and the idle after it lets the list lay out;
        // the child index is then the position minus the first visible position, e.g. position 30
        // with 26 first visible gives child 4.
        idle();
        list.setSelection(position);
        idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) throw new AssertionError("row " + position + " is not shown");
        return row;
    }

    /** The position of the row showing the text, or -1. */
    static int find(ListView list, String text) {
        // Positions come from the list's own adapter, so header and footer rows count, matching
        // the positions row() and setSelection use.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (texts(adapter.getView(i, null, list)).contains(text)) return i;
        }
        return -1;
    }

    /**
     * The comments dialog and the thread screen use the same ids for the input and the send
     * button, so the step takes the root view of either one.
     */
    static void send(View screen, String text) {
        ((EditText) screen.findViewById(R.id.dialog_edit)).setText(text);
        screen.findViewById(R.id.imageButton).performClick();
    }

    /** Taps an item of the popup menu last shown (the row's report menu). */
    @SuppressWarnings("unchecked")
    static void choosePopupItem(int position) throws Exception {
        idle();
        // Reflection reads the hidden mViews list of WindowManagerGlobal, the root views of all
        // windows added so far; the last one is taken as the popup menu just opened.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(instance);
        ListView menu = find(roots.get(roots.size() - 1), ListView.class);
        // The click is made with a null view; the position is passed as both position and id.
        menu.performItemClick(null, position, position);
        idle();
    }

    // ---- what the server holds (asked the way the app asks it) ----------------------------

    String ask(String params) throws Exception {
        // The request goes to the local stub server's port with Proxy.NO_PROXY, so any system
        // proxy setting cannot send it elsewhere.
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/LoginApi/Commentv2/index.php");
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // params must already be form-encoded; callers pass values through enc().
            out.write(params.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Answers of 400 and above are read from the error stream, so an error body comes back as
        // text instead of getInputStream throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(body);
        }
        return body.toString("UTF-8");
    }

    static String enc(String s) throws Exception {
        // Form encoding in UTF-8 percent-encodes the Arabic text and turns spaces into '+'.
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The server's comment of that id (order 1: oldest first). */
    JSONObject serverComment(int id) throws Exception {
        // The answer's "json" field is a string holding a second JSON array, so it is parsed
        // twice; ids are compared as strings, so id 4 matches "4".
        JSONArray all = new JSONArray(new JSONObject(ask("tag=loadmoreComm&order=1&Title=" + enc(TITLE))).getString("json"));
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("id").equals(String.valueOf(id))) return all.getJSONObject(i);
        // null means the server holds no comment with this id, which one test uses to prove
        // nothing was stored.
        return null;
    }

    JSONObject serverThread(int id) throws Exception {
        // The whole answer is returned; tests read its "counts" and the replies in its "json"
        // string.
        return new JSONObject(ask("tag=loadmoreComm_replay&id=" + id));
    }

    int unread(String email) throws Exception {
        // The number of unread notifications the server holds for this email, from the "counts"
        // field.
        return new JSONObject(ask("tag=getnotfectionCount&email=" + enc(email))).getInt("counts");
    }

    // ---- comments, replies and notifications ---------------------------------------------

    @Test
    public void commentsOfAnEpisodeLoadPostLikeAndReport() throws Exception {
        loginAs("admin@example.org", "admin");
        Eps eps = openEps(startApp(), TITLE);
        eps.findViewById(R.id.a2).performClick();
        idle();
        // The first tap on this screen shows the rules dialog; after it is dismissed, openComments
        // taps the same view again and gets the comments.
        MaterialDialog rules = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("قوانين التعليقات", rules.getTitleView().getText().toString());
        rules.dismiss();
        Dialog comments = openComments(eps);
        ListView list = list(comments);
        // The stub data holds three comments for TITLE.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(C3, text(row(list, 0), R.id.textView21));

        send(comments.getWindow().getDecorView(), "حلقة جميلة، شكرا");
        waitUntil("the posted comment", () -> find(list, "حلقة جميلة، شكرا") >= 0);
        assertEquals(4, list.getAdapter().getCount());
        // The new comment is the server's fourth, and it is stored under the admin account's user
        // id "1".
        assertEquals("1", serverComment(4).getString("userid"));

        // The position is looked up after posting, because the new comment shifts the rows.
        int c2 = find(list, C2);
        row(list, c2).findViewById(R.id.imageButton4).performClick();
        // The like count is checked right after the tap, before the server confirms, so the dialog
        // updates the row without waiting for the answer.
        assertEquals("1", text(row(list, c2), R.id.textView13));
        waitUntil("the like on the server", () -> {
            try {
                return serverComment(2).getString("like_user").equals("admin@example.org");
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so failures of ask() become
                // AssertionErrors that end the wait.
                throw new AssertionError(e);
            }
        });

        row(list, c2).findViewById(R.id.imageButtonChoose).performClick();
        choosePopupItem(1);
        waitToast("تم التبليغ بنجاح");
    }

    @Test
    public void tappingACommentOpensItsThreadWhereAReplyIsPostedAndLiked() throws Exception {
        loginAs("sami@example.com", "sami");
        Eps eps = openEps(startApp(), TITLE);
        ListView list = list(openComments(eps));
        replayComment thread = openThread(eps, list, C2);
        ListView replies = thread.findViewById(R.id.listview);
        // More than one row is needed, because row 0 is the thread header holding the comment
        // itself.
        waitUntil("the replies", () -> replies.getAdapter() != null && replies.getAdapter().getCount() > 1);
        View header = replies.getChildAt(0);
        assertEquals(C2, text(header, R.id.textView21));
        // The header text starts with a space and shows the reply count, here the single reply R1.
        assertEquals(" الردود : 1", text(header, R.id.textView64));
        assertEquals(R1, text(row(replies, 1), R.id.textView21));

        send(thread.getWindow().getDecorView(), "شكرا لك");
        waitUntil("the posted reply", () -> find(replies, "شكرا لك") >= 0);
        // After the post the server counts two replies, and the header must show the same number.
        assertEquals(2, serverThread(2).getInt("counts"));
        assertEquals(" الردود : 2", text(replies.getChildAt(0), R.id.textView64));

        row(replies, 1).findViewById(R.id.imageButton4).performClick();
        assertEquals("1", text(row(replies, 1), R.id.textView13));
        waitUntil("the like on the server", () -> {
            try {
                // The first reply of the server's "json" array is R1, the row just liked.
                return new JSONArray(serverThread(2).getString("json")).getJSONObject(0).getString("like_user").equals("sami@example.com");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void notificationCentreShowsUnreadRepliesAndOpensTheThread() throws Exception {
        loginAs("sami@example.com", "sami");
        MainActivity main = startApp();
        // On the main screen this id is the unread-count badge; it becomes visible once the count
        // has loaded.
        TextView count = main.findViewById(R.id.textView65);
        waitUntil("the unread count", () -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());
        main.findViewById(R.id.noftectionBut).performClick();
        NotificationCenter centre = openOnceStarted(main, NotificationCenter.class);
        ListView list = centre.findViewById(R.id.listview);
        waitUntil("the notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("admin", text(row, R.id.usertext));
        assertEquals(TITLE, text(row, R.id.titletext));
        // A visible marker shows that the notification is still unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.noftectionButton).getVisibility());

        row.performClick();
        replayComment thread = openOnceStarted(centre, replayComment.class);
        // The thread is opened for comment 2, C2, passed as the string extra "commid".
        assertEquals("2", thread.getIntent().getStringExtra("commid"));
        ListView replies = thread.findViewById(R.id.listview);
        waitUntil("the thread", () -> replies.getAdapter() != null && replies.getAdapter().getCount() > 0);
        assertEquals(C2, text(replies.getChildAt(0), R.id.textView21));
        // Opening the thread hides the marker on the row at once, and the server is then polled
        // until its unread count reaches zero.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.noftectionButton).getVisibility());
        waitUntil("the server to mark it seen", () -> {
            try {
                return unread("sami@example.com") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void notificationCentreStopsLoadingAndSaysSoWhenItsRequestFails() {
        loginAs("sami@example.com", "sami");
        MainActivity main = startApp();
        // The endpoint is answered with 500 only after startApp, so the main screen has loaded
        // normally first.
        answer("/LoginApi/Commentv2/index.php", 500, "error");
        main.findViewById(R.id.noftectionBut).performClick();
        NotificationCenter centre = openOnceStarted(main, NotificationCenter.class);
        // On failure the progress bar must be hidden, not left spinning, and the toast shows the
        // erroron string.
        waitUntil("the end of loading", () -> centre.findViewById(R.id.progressBar4).getVisibility() == View.GONE);
        assertEquals(context().getString(R.string.erroron), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
    // ---- the rules they rest on ------------------------------------------------------------

    boolean server(java.util.concurrent.Callable<Boolean> check) {
        // Wraps a server check for waitUntil, turning checked exceptions into an AssertionError.
        try {
            return check.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void onlyASignedInUnbannedDeviceMayPost() throws Exception {
        Eps eps = openEps(startApp(), TITLE);
        Dialog comments = openComments(eps);
        send(comments.getWindow().getDecorView(), "تعليق بلا حساب");
        // Posting while signed out only shows the loginfirst toast and starts Smart_Login.
        assertEquals(context().getString(R.string.loginfirst), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        waitStarted(eps, Smart_Login.class);
        // A like while signed out still raises the count shown on the row to 1.
        row(list(comments), 0).findViewById(R.id.imageButton4).performClick();
        assertEquals("1", text(row(list(comments), 0), R.id.textView13));

        // a banned account's ban check marks the device; another account on it is refused
        loginAs("troll@example.com", "troll");
        MainActivity main = startApp();
        // Signing in as troll and starting the app makes the ban check sign the device out; the
        // wait ends when isLogin turns false.
        waitUntil("the ban check", () -> !AppHelper.isLogin(main));
        loginAs("sami@example.com", "sami");
        comments = openComments(openEps(main, TITLE));
        send(comments.getWindow().getDecorView(), "تعليق من جهاز محظور");
        assertEquals("تم حضرك من التطبيق", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The refused post never reaches the server: no fourth comment exists.
        assertEquals(null, serverComment(4));
    }

    @Test
    public void commentsPageByTwentyFiveAndSort() throws Exception {
        // Thirty comments are added to the three from the stub data, 33 in all.
        for (int i = 1; i <= 30; i++)
            ask("tag=addcomm&Title=" + enc(TITLE) + "&email=sami%40example.com&comm=" + enc("تعليق رقم " + i));
        Dialog comments = openComments();
        ListView list = list(comments);
        // The first page holds 25 comments plus one footer row, which is present while more pages
        // remain.
        assertEquals(25, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        list.setSelection(list.getAdapter().getCount() - 1);
        // Selecting the last row, the footer, loads the second page: 25 + 8 = 33 rows, with the
        // footer gone.
        waitUntil("the second page", () -> list.getAdapter().getCount() == 33);
        assertEquals(0, list.getFooterViewsCount());

        Spinner sort = comments.findViewById(R.id.spinner);
        // Spinner entry 1 sorts oldest first, so C1 comes to the top; entry 2 sorts newest first,
        // so the last comment added does.
        sort.setSelection(1);
        waitUntil("the oldest first", () -> text(row(list, 0), R.id.textView21).equals(C1));
        sort.setSelection(2);
        waitUntil("the newest first", () -> text(row(list, 0), R.id.textView21).equals("تعليق رقم 30"));
        // The chosen sort entry is saved in the default shared preferences under "sortby".
        assertEquals(2, android.preference.PreferenceManager.getDefaultSharedPreferences(context()).getInt("sortby", 0));
    }

    @Test
    public void refreshAfterAFailedOrEmptyAnswerLoadsTheCommentsAgain() throws Exception {
        Eps eps = openEps(startApp(), TITLE);
        String api = "/LoginApi/Commentv2/index.php";
        // The 500 answer is in place before the dialog opens, so its first load fails.
        answer(api, 500, "error");
        eps.findViewById(R.id.a2).performClick();
        idle();
        Dialog comments = ((DialogFragment) eps.getSupportFragmentManager().findFragmentByTag("CommentsFragment")).getDialog();
        ListView list = list(comments);
        waitUntil("the failure", () -> list.getVisibility() == View.VISIBLE);
        // Removing the context brings back the stub server's normal handler for the endpoint.
        server.removeContext(api);
        View refresh = comments.findViewById(R.id.imageButtonrefresh);
        refresh.performClick();
        waitUntil("the comments", () -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        assertEquals(3, list.getAdapter().getCount());

        // "empty" to a refresh: the list stays shown and the next refresh still loads
        answer(api, 200, "empty");
        refresh.performClick();
        View bar = comments.findViewById(R.id.progressBar1);
        waitUntil("the answer", () -> bar.getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, list.getVisibility());
        server.removeContext(api);
        // The comment goes to the server directly, so only a working refresh can show the fourth
        // row.
        ask("tag=addcomm&Title=" + enc(TITLE) + "&email=sami%40example.com&comm=" + enc("تعليق جديد"));
        refresh.performClick();
        waitUntil("the new comment", () -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void likeAndDislikeToggleAndAReportCountsOnce() throws Exception {
        loginAs("admin@example.org", "admin");
        Dialog comments = openComments();
        ListView list = list(comments);
        int c2 = find(list, C2);
        // Each step is traced through the same comment: a second like removes the like, and a
        // dislike replaces a like and the other way round, so a row never counts both.
        String[][] steps = {
                // tap, likes, dislikes, server like_user, server dislike_user
                {"like", "1", "0", "admin@example.org", ""},
                {"like", "0", "0", "", ""},
                {"dislike", "0", "1", "", "admin@example.org"},
                {"like", "1", "0", "admin@example.org", ""},
                {"dislike", "0", "1", "", "admin@example.org"},
        };
        for (String[] step : steps) {
            // The row is taken again before each tap, since the previous step may have redrawn it.
            row(list, c2).findViewById(step[0].equals("like") ? R.id.imageButton4 : R.id.imageButton5).performClick();
            View row = row(list, c2);
            assertEquals(step[0], step[1], text(row, R.id.textView13));
            assertEquals(step[0], step[2], text(row, R.id.textView14));
            waitUntil("the server after " + step[0], () -> server(() -> serverComment(2).getString("like_user").equals(step[3])
                    && serverComment(2).getString("dislike_user").equals(step[4])));
        }
        // the own comment takes no vote
        int c1 = find(list, C1);
        row(list, c1).findViewById(R.id.imageButton4).performClick();
        assertEquals("1", text(row(list, c1), R.id.textView13));
        // The count stays 1 and the server's like_user stays sami, so the tap changed nothing.
        assertEquals("sami@example.com", serverComment(1).getString("like_user"));

        row(list, c2).findViewById(R.id.imageButtonChoose).performClick();
        // Reporting with item 0 succeeds; a second report of the same comment with item 2 gets the
        // other toast, so any report reason counts only once.
        choosePopupItem(0);
        waitToast("تم التبليغ بنجاح");
        row(list, c2).findViewById(R.id.imageButtonChoose).performClick();
        choosePopupItem(2);
        waitToast("تم التبليغ مسبقا على هذا التعليق");
    }

    @Test
    public void removedAndHiddenCommentsKeepTheirNoticeAndLeaveNothingOnReusedRows() throws Exception {
        // a long comment of the blocked troll and one with 25 dislikes
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray all = data.getAsJsonArray("comments");
        for (int id = 4; id <= 5; id++) {
            // Both new comments are deep copies of the second stub comment, so changing them
            // leaves the original untouched.
            JsonObject c = all.get(1).getAsJsonObject().deepCopy();
            c.addProperty("id", id);
            c.addProperty("userid", id == 4 ? 4 : 3);
            // The text is C2 five times over, to make a long comment.
            c.addProperty("text", C2.repeat(5));
            // Only comment 5 gets 25 dislikes.
            for (int i = 0; id == 5 && i < 25; i++)
                c.getAsJsonArray("dislikes").add("fan" + i + "@example.com");
            all.add(c);
        }
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        int port = server.getAddress().getPort();
        server.stop(0);
        // The restarted server reads the data file named by this system property; the property is
        // cleared and the file deleted right after start, which relies on the data being read
        // during start.
        System.setProperty("animeslayer.server.data", file.toString());
        try {
            server = StubServer.start(port);
        } finally {
            System.clearProperty("animeslayer.server.data");
            Files.delete(file);
        }

        ListView list = list(openComments());
        // The positions of the two notice rows that stand in place of the changed comments' text.
        int[] odd = {find(list, "# تمت ازالة التعليق من قبل الادارة #"),
                find(list, "# تم اخفاء التعليق تلقائيا بسبب حصوله على الكثير من الدس لايك #")};
        for (int position : odd) {
            TextView shown = row(list, position).findViewById(R.id.textView21);
            String notice = shown.getText().toString();
            // Tapping the notice must leave its text unchanged.
            shown.performClick();
            assertEquals(notice, shown.getText().toString());

            ListAdapter rows = list.getAdapter();
            // A notice row is passed as the convertView for C2's position; the rebuilt row must
            // show its normal parts and text alignment again.
            View reused = rows.getView(find(list, C2), rows.getView(position, null, list), list);
            assertEquals(View.VISIBLE, reused.findViewById(R.id.row2).getVisibility());
            assertEquals(View.VISIBLE, reused.findViewById(R.id.replaylayout).getVisibility());
            assertEquals(View.TEXT_ALIGNMENT_GRAVITY, reused.findViewById(R.id.textView21).getTextAlignment());
            // A notice row reused for C1's position must show the admin label text.
            reused = rows.getView(find(list, C1), rows.getView(position, null, list), list);
            assertEquals("الإدارة", text(reused, R.id.textViewadmin));
        }
    }

    @Test
    public void threadWithoutRepliesShowsItsCommentTakesAReplyAndIsReported() throws Exception {
        loginAs("admin@example.org", "admin");
        Eps eps = openEps(startApp(), TITLE);
        ListView list = list(openComments(eps));
        // A tap on this view of the row opens the reply thread as well.
        row(list, find(list, C3)).findViewById(R.id.textView20).performClick();
        replayComment thread = openOnceStarted(eps, replayComment.class);
        ListView replies = thread.findViewById(R.id.listview);
        waitUntil("the thread", () -> replies.getAdapter() != null && replies.getVisibility() == View.VISIBLE);
        View header = replies.getChildAt(0);
        assertEquals(C3, text(header, R.id.textView21));
        assertEquals("sami", text(header, R.id.textView20));
        assertEquals(" الردود : 0", text(header, R.id.textView64));

        send(thread.getWindow().getDecorView(), "اتفق معك");
        waitUntil("the reply", () -> find(replies, "اتفق معك") >= 0);
        // The reply raises sami's unread count on the server to 2.
        waitUntil("sami's notification", () -> server(() -> unread("sami@example.com") == 2));

        header.findViewById(R.id.imageButtonreport).performClick();
        // Reporting the header with item 1 succeeds; a second report with item 0 gets the other
        // toast.
        choosePopupItem(1);
        waitToast("تم التبليغ بنجاح");
        header.findViewById(R.id.imageButtonreport).performClick();
        choosePopupItem(0);
        waitToast("تم التبليغ مسبقا على هذا التعليق");
    }

    @Test
    public void repliesPageByTwentyFive() throws Exception {
        for (int i = 1; i <= 30; i++)
            ask("tag=addcomm_replay&commentId=3&ToUser=2&email=admin%40example.org&comm=" + enc("رد رقم " + i));
        Eps eps = openEps(startApp(), TITLE);
        ListView list = list(openComments(eps));
        replayComment thread = openThread(eps, list, C3);
        ListView replies = thread.findViewById(R.id.listview);
        // The first page is the header, 25 replies and a footer row: 27 rows.
        waitUntil("the first page", () -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1 + 25 + 1);
        replies.setSelection(replies.getAdapter().getCount() - 1);
        // After the second page the footer is gone: header plus 30 replies, 31 rows, with the last
        // reply added at position 30.
        waitUntil("the second page", () -> replies.getAdapter().getCount() == 1 + 30);
        assertEquals("رد رقم 30", text(row(replies, 30), R.id.textView21));
    }

    @Test
    public void aThreadWhoseAnswerCannotBeReadStaysOpen() throws Exception {
        Eps eps = openEps(startApp(), TITLE);
        ListView list = list(openComments(eps));
        // Thread requests get an "error" body with status 200 once the comments are loaded.
        answer("/LoginApi/Commentv2/index.php", 200, "error");
        replayComment thread = openThread(eps, list, C3);
        ListView replies = thread.findViewById(R.id.listview);
        waitUntil("the answer", () -> replies.getAdapter() != null);
        runFor("the list's layout", 300);
        // After the answer and 300 ms of layout the replies list holds no rows.
        assertEquals(0, rows(replies).getCount());
    }

    @Test
    public void aRepeatedReplyIsHeldBackAndTheRepliesStillPage() throws Exception {
        for (int i = 1; i <= 30; i++)
            ask("tag=addcomm_replay&commentId=3&ToUser=2&email=admin%40example.org&comm=" + enc("رد رقم " + i));
        loginAs("admin@example.org", "admin");
        Eps eps = openEps(startApp(), TITLE);
        ListView list = list(openComments(eps));
        replayComment thread = openThread(eps, list, C3);
        ListView replies = thread.findViewById(R.id.listview);
        waitUntil("the first page", () -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1 + 25 + 1);
        // The text repeats the last reply already on the server, so the post is held back with the
        // waittocomment1 toast.
        send(thread.getWindow().getDecorView(), "رد رقم 30");
        waitToast(context().getString(R.string.waittocomment1));
        replies.setSelection(replies.getAdapter().getCount() - 1);
        // Paging still reaches 31 rows, so the held-back reply was not added.
        waitUntil("the second page", () -> replies.getAdapter().getCount() == 1 + 30);
    }

    @Test
    public void markingAllSeenClearsTheUnreadReplies() throws Exception {
        loginAs("sami@example.com", "sami");
        MainActivity main = startApp();
        main.findViewById(R.id.noftectionBut).performClick();
        // as on a device, the screen's first frame (which builds the toolbar menu) comes before the
        // network answer: the server's workers wait until the screen is up
        java.util.concurrent.CountDownLatch up = new java.util.concurrent.CountDownLatch(1);
        // Four blocking tasks are queued on the server's executor, so up to four of its worker
        // threads wait until the latch opens.
        for (int i = 0; i < 4; i++)
            server.getExecutor().execute(() -> {
                try {
                    up.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        NotificationCenter centre = openOnceStarted(main, NotificationCenter.class);
        up.countDown();
        ListView list = centre.findViewById(R.id.listview);
        waitUntil("the notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        android.view.MenuItem all = ((Toolbar) centre.findViewById(R.id.toolbar)).getMenu().findItem(R.id.SeeAll);
        assertTrue(all.isVisible());
        // The menu item is selected by calling onOptionsItemSelected directly, and the positive
        // button of the dialog it shows confirms the action.
        centre.onOptionsItemSelected(all);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the server to mark all seen", () -> server(() -> unread("sami@example.com") == 0));
        // Once everything is seen, the "see all" item is hidden.
        assertFalse(all.isVisible());

        // A new NotificationCenter is built to check that the row stays read when the list loads
        // again from the server.
        NotificationCenter again = Robolectric.buildActivity(NotificationCenter.class,
                new android.content.Intent(context(), NotificationCenter.class)).setup().get();
        ListView list2 = again.findViewById(R.id.listview);
        waitUntil("the notifications", () -> list2.getAdapter() != null && list2.getAdapter().getCount() == 1);
        assertEquals(View.INVISIBLE, row(list2, 0).findViewById(R.id.noftectionButton).getVisibility());
    }
}
