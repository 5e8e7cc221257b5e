/*
 * Runs the launcher activity through the base class's visitor() and prints the texts that texts()
 * collects from its window. It then draws that window into a bitmap and writes it out as a PNG, so
 * the screen can be looked at outside the emulator-free run.
 */
package com.zd.zhaohuaxishi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zd.zhaohuaxishi.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** README's start command: the launcher as Android starts it, against the stand-in server; prints its texts, saves target/start-screen.png */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen extends ServerTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = visitor();
        // The decor view is the root of the whole window, so both the printed texts and the
        // picture cover everything the activity shows.
        View screen = main.getWindow().getDecorView();
        System.out.println("Launcher screen: " + texts(screen, new ArrayList<>()));
        // The size comes from the last layout, and createBitmap throws IllegalArgumentException
        // for a width or height of 0, so the activity must already be laid out here.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        // mkdirs creates the target folder on a clean checkout; without it FileOutputStream would
        // fail with FileNotFoundException, and its false result when the folder exists is ignored.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
