package com.valdeza.animeslayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.android.util.StartupActivity;
import com.sun.net.httpserver.HttpServer;
import com.valdeza.animeslayer.activites.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import server.StubServer;

/** Test base: a fresh stand-in server for each test, the address setting pointing at it, and the app's start. */
public abstract class AppRun {
    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("animeslayer.server", "http://127.0.0.1:" + server.getAddress().getPort());
        for (String name : new String[]{"2r.realm", "3r.realm", "4r.realm", "5r.realm", "8r.realm",
                "10r.realm", "11r.realm", "12r.realm", "13r.realm", "default.realm"})
            Realm.deleteRealm(new RealmConfiguration.Builder(context()).name(name).build());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as the launcher does and returns the MainActivity the start opens. */
    protected static MainActivity startApp() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity start = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        return openNext(start, MainActivity.class);
    }

    /** The very next screen the activity started, which must be of that class, created and shown. */
    protected static <T extends Activity> T openNext(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The texts of the shown TextViews (buttons included) under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
