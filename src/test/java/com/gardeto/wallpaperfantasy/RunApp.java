/*
 * Starts the activity that the manifest's launch intent names, waits for its thumbnails with
 * GalleryTest.awaitThumbnails, and prints the title and the thumbnail count. It then renders the
 * window's decor view into a PNG under target. Native graphics mode makes the drawing produce real
 * pixels for the image.
 */
package com.gardeto.wallpaperfantasy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its host would: the manifest's launcher activity on a phone-sized screen. Prints
 * the title and the number of thumbnails shown, and writes the window to target/gallery.png.
 * Run alone with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is resolved from the manifest rather than named here, so the run
        // follows whatever the manifest launches.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView recycler = activity.findViewById(R.id.recycler);
        int shown = GalleryTest.awaitThumbnails(recycler);
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Thumbnails shown: " + shown);

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the image covers the whole window
        // including the title bar.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/gallery.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to target/gallery.png");
    }
}
