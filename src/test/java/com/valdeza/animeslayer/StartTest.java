/*
 * Starts the app from its launcher and checks that the drawer and latest episodes are filled. It
 * then prints the texts on screen and draws the window into target/start.png, with native graphics
 * so the picture has real pixels.
 */
package com.valdeza.animeslayer;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.valdeza.animeslayer.activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The README's start: the app from its launcher, its first screen printed and saved to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends Steps {

    @Test
    public void startShowsDrawerAndLatestEpisodes() throws Exception {
        MainActivity main = startApp();
        ListView drawer = main.findViewById(R.id.left_drawer_listview);
        assertTrue(drawer.getAdapter().getCount() > 10);
        latestEpisodes(main);

        View screen = main.getWindow().getDecorView();
        List<String> shown = texts(screen);
        System.out.println("On screen: " + String.join(" | ", shown));
        assertTrue(shown.toString(), shown.contains("Umi no Majo"));

        // The decor view already has its laid-out size after setup, so the bitmap matches the
        // window.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // mkdirs creates target if it is missing, and each run overwrites the PNG; PNG is
        // lossless, so the quality argument has no effect.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
