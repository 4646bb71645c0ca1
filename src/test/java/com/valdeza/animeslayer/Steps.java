package com.valdeza.animeslayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.valdeza.animeslayer.activites.MainActivity;

import org.robolectric.Robolectric;

/** Steps the job tests share: drawer rows, the screens an activity opens. */
abstract class Steps extends AppRun {

    /** Taps a row of the MainActivity drawer. */
    static void drawer(MainActivity main, int row) {
        ListView drawer = main.findViewById(R.id.left_drawer_listview);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        idle();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The next screen of that class the activity started (others, such as permission requests, are skipped), or null. */
    static Intent started(Activity from, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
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
}
