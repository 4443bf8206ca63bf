/*
 * Runs one Robolectric test: it starts the local API server, finds the launcher activity through
 * the package manager and takes it through its lifecycle. It then lets queued work run for about
 * three seconds and writes the decor view to a PNG file. NATIVE graphics mode makes the drawing
 * produce real pixels, and the qualifiers fix the screen size and density of the picture.
 */
package com.torvovan.lovetest;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.torvovan.lovetest.localserver.LocalApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: brings the local API server up, launches the manifest's LAUNCHER activity under Robolectric and saves a screenshot.
 * Not part of the test run (surefire excludes it); run with  mvn -B -Dtest=AppLauncher test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppLauncher {

    /**
     * The bitmap takes the view's laid-out size, so a root that is still 0x0 makes createBitmap
     * throw.
     */
    static File screenshot(View root, String name) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The screenshot.dir system property can change the folder. mkdirs creates any missing
        // parents, and an existing file of the same name is overwritten.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name);
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        System.out.println("local API server: " + LocalApiServer.startOnce());
        Context ctx = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity declares the LAUNCHER category,
        // and the next line turns that into a clear failure.
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertNotNull("no LAUNCHER activity in the manifest", intent);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible. Closing the
        // controller at the end of the try destroys it.
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup()) {
            // 150 rounds of 20 ms give about 3 s of real time, and each idle runs whatever was
            // posted to the main thread.
            for (int i = 0; i < 150; i++) {   // let the server answers, Glide and Rx post back to the main thread
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            File out = screenshot(c.get().getWindow().getDecorView(), "launcher.png");
            System.out.println("launched " + cls.getName() + ", screenshot " + out);
        }
    }
}
