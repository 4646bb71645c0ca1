package com.valdeza.animeslayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpExchange;
import com.lorroren.animeslayer.activites.Eps;
import com.valdeza.animeslayer.activites.MainActivity;
import com.valdeza.animeslayer.app.App;
import com.valdeza.animeslayer.data.Animelist;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/** Steps the tests share: drawer rows and pages, the screens an activity opens, lists and the texts they show. */
abstract class Steps extends AppRun {

    // ---- MainActivity ------------------------------------------------------------------------

    /** Taps a row of the MainActivity drawer. */
    static void drawer(MainActivity main, int row) {
        ListView drawer = main.findViewById(R.id.left_drawer_listview);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        idle();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the app (the main looper, and the answers from other threads) for that long, letting what is named happen. */
    static void runFor(String what, long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(what, () -> System.currentTimeMillis() > end);
    }

    /** The page MainActivity shows in its fragment container. */
    static Fragment page(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragmentsContainer);
    }

    /** The latest episodes MainActivity shows on start, once some are in. */
    static AbsListView latestEpisodes(MainActivity main) {
        AbsListView latest = main.findViewById(R.id.epslistview);
        waitUntil("the latest episodes", () -> latest.getAdapter() != null && latest.getAdapter().getCount() > 0);
        return latest;
    }

    /** Taps a drawer row that lists anime and waits for its list. */
    static AbsListView openAnimeList(MainActivity main, int row) {
        drawer(main, row);
        AbsListView list = main.findViewById(R.id.animelistview);
        waitUntil("the anime list", () -> list.getAdapter() != null);
        idle();
        return list;
    }

    // ---- the screens an activity opens -------------------------------------------------------

    /** Whether the intent starts a screen of that class. */
    static boolean startsScreen(Intent intent, Class<?> screen) {
        return intent != null && intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName());
    }

    /** The next screen of that class the activity started (others, such as permission requests, are skipped), or null. */
    static Intent started(Activity from, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (startsScreen(next, screen))
                return next;
        }
        return null;
    }

    /** Follows an opened screen: the activity that intent starts, created and shown. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = started(from, screen);
        if (next == null)
            fail(screen.getSimpleName() + " was not opened");
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Waits until the next screen the activity starts is of the given class (it starts after a network answer), and returns its intent. */
    static Intent waitStarted(Activity from, Class<?> screen) {
        waitUntil("the start of " + screen.getSimpleName(), () -> startsScreen(shadowOf(from).peekNextStartedActivity(), screen));
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits as {@link #waitStarted} does, then creates and shows that screen. */
    static <T extends Activity> T openOnceStarted(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, waitStarted(from, screen)).setup().get();
    }

    /** From the start: taps the latest-episodes row of that anime and returns Eps once its episodes are in. */
    static Eps openEps(MainActivity main, String title) {
        AbsListView latest = latestEpisodes(main);
        for (int i = 0; i < latest.getAdapter().getCount(); i++) {
            View row = latest.getAdapter().getView(i, null, latest);
            if (title.equals(text(row, R.id.title))) {
                row.findViewById(R.id.cardview).performClick();
                return openEps(main);
            }
        }
        throw new AssertionError(title + " is not among the latest episodes");
    }

    /**
     * Follows the Eps screen the activity has just opened until its episodes are in. Eps sets its star icon
     * when the answer arrives, so the answer is held back until the screen's menu is made, as on a device.
     */
    static Eps openEps(Activity from) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        queue.stop();
        Eps eps;
        try {
            eps = openNext(from, Eps.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } finally {
            queue.start();
        }
        ListView episodes = eps.findViewById(R.id.mylistView1);
        waitUntil("the episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getCount() > 0);
        return eps;
    }

    /** The requests queued from now on that are not finished (answered and handled) yet. */
    static Set<Request<?>> pendingRequests() {
        Set<Request<?>> pending = ConcurrentHashMap.newKeySet();
        App.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
                pending.add(request);
            else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED)
                pending.remove(request);
        });
        return pending;
    }

    // ---- the stand-in server ------------------------------------------------------------------

    /** From now on the server answers every request to that path with that status and body. */
    void answer(String path, int status, String body) {
        server.createContext(path, exchange -> answer(exchange, status, body));
    }

    /** Holds a request until the test lets it go on. */
    static void await(CountDownLatch latch) throws IOException {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Answers one request with that status and body. */
    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- lists and texts ---------------------------------------------------------------------

    /**
     * The titles a list's items hold, in order: an anime's title, or the item itself where it is a text
     * (episode names, file names). None while the list has no adapter.
     */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        if (list == null || list.getAdapter() == null)
            return out;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Animelist)
                out.add(((Animelist) item).getAnime_title());
            else if (item instanceof CharSequence)
                out.add(item.toString());
        }
        return out;
    }

    /** A list's own rows, without its header and footer views. */
    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** How many footer views (such as "load more") a list has. */
    static int footers(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getFootersCount() : 0;
    }

    /** The text of the TextView with that id under a view. */
    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** The first view of that type in a view tree (the view itself included), depth first, or null. */
    static <T extends View> T find(View in, Class<T> type) {
        if (type.isInstance(in))
            return type.cast(in);
        if (in instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) in).getChildCount(); i++) {
                T found = find(((ViewGroup) in).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
