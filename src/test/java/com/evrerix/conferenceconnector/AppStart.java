/*
 * Runs the app by hand under Robolectric and asserts nothing. It starts the AppHost server with
 * the data file named by the data property, falling back to the sample data, and launches the app.
 * It then gives background answers a fixed time to arrive. Last, it prints every text under the
 * launcher's decor view and draws that view into a PNG, so both the text dump and the picture show
 * the same settled screen.
 */
package com.evrerix.conferenceconnector;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (not a test): runs the stand-in server with the sample data (or -Ddata=FILE), starts a
 * fresh install's launcher activity, prints the texts on screen and writes target/start.png.
 * Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server must be up before launchApp, because the launcher asks it for content as soon
        // as it starts.
        AppHost.start(System.getProperty("data", AppHost.SAMPLE_DATA));
        Activity activity = AppHost.launchApp();
        // let the screen's requests and images arrive
        long end = System.currentTimeMillis() + 3000;
        // Nothing here knows which requests the screen makes, so the loop runs for a fixed three
        // seconds instead of waiting on a condition. Each pass calls AppHost.idle and then sleeps
        // 50 ms, about sixty passes in all.
        while (System.currentTimeMillis() < end) {
            AppHost.idle();
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        for (String text : AppHost.texts(screen)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero. NATIVE graphics mode on the class is what lets draw put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect. The target directory must
            // already exist, or FileOutputStream throws before anything is written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }
}
