/*
 * Robolectric tests of the thumbnail gallery on a 360dp-wide xxhdpi screen. They check that it
 * shows its title and one loaded thumbnail per entry, that a tap opens the tapped image, that the
 * column count and cell size follow the screen width, and that a late thumbnail task leaves a
 * rebound view alone. awaitThumbnails is shared with RunApp, which also has to wait for background
 * loads.
 */
package com.gardeto.wallpaperfantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * These qualifiers fix the width and density that the first case of the column test relies on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GalleryTest {

    /**
     * Asset folder holding the gallery's images; the tests decode files from it to compare with
     * what is shown.
     */
    private static final String FOLDER = "Gallery205930/gallery_992179_550431_205930/";

    /**
     * Runs the main looper until every thumbnail in the grid has its image, and returns how many
     * thumbnails the grid shows.
     */
    static int awaitThumbnails(RecyclerView recycler) throws InterruptedException {
        // Thumbnails decode on a thread pool and post their results to the main looper, so each
        // try drains the looper and then checks; 500 tries with 10 ms sleeps give up after about
        // five seconds.
        for (int tries = 0; tries < 500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean loaded = true;
            for (int i = 0; i < recycler.getChildCount(); i++) {
                // Only views laid out as children count, so the result is the number of bound
                // rows, not the adapter's item count.
                loaded &= ((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null;
            }
            if (loaded) {
                return recycler.getChildCount();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("thumbnails not loaded");
    }

    @Test
    public void galleryShowsTitleAndOneLoadedThumbnailPerEntry() throws Exception {
        Gallery205930 gallery = Robolectric.buildActivity(Gallery205930.class).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);

        assertEquals(gallery.getString(R.string.Gallery205930_activity_title), gallery.getTitle().toString());
        int entries = gallery.getResources().getStringArray(R.array.Gallery205930_photo_index_files).length;
        assertEquals(entries, recycler.getAdapter().getItemCount());
        // Expects every entry to be on screen and loaded at this screen size.
        assertEquals(entries, awaitThumbnails(recycler));
    }

    @Test
    public void tapOnAThumbnailOpensThatImage() throws Exception {
        Gallery205930 gallery = Robolectric.buildActivity(Gallery205930.class).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // Position 1 is the green square, as the assertions on the opened image show.
        recycler.getChildAt(1).performClick();

        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery205930_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));
        // Builds the content screen from the very intent the gallery started, so the index extra
        // arrives as it would in the app.
        Gallery205930_Content content = Robolectric.buildActivity(Gallery205930_Content.class, opened).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeStream(gallery.getAssets().open(FOLDER + "green_square.jpg"))));
        assertFalse(shown.sameAs(BitmapFactory.decodeStream(gallery.getAssets().open(FOLDER + "red_circle.jpg"))));
    }

    @Test
    public void columnsFillTheScreenWidth() {
        // 360dp at xxhdpi (3x) is 1080px, and three columns of 360px fill it.
        assertColumns(3, 360);
        RuntimeEnvironment.setQualifiers("w500dp-h960dp-xhdpi");
        // 500dp at xhdpi (2x) is 1000px, and four columns of 250px fill it.
        assertColumns(4, 250);
    }

    private static void assertColumns(int count, int width) {
        Gallery205930 gallery = Robolectric.buildActivity(Gallery205930.class).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        assertEquals(count, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        ImageView thumbnail = recycler.getChildAt(0).findViewById(R.id.thumbnail);
        assertEquals(width, thumbnail.getLayoutParams().width);
        assertEquals(width, thumbnail.getLayoutParams().height);
    }

    @Test
    public void reboundThumbnailKeepsItsNewAsset() throws Exception {
        Gallery205930 gallery = Robolectric.buildActivity(Gallery205930.class).setup().get();
        ImageView view = new ImageView(gallery);
        view.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
        // The tag names a different asset, as if the view had been rebound before the earlier task
        // finished.
        view.setTag(FOLDER + "green_square.jpg");
        ThumbnailTask earlier = new ThumbnailTask(view, FOLDER + "red_circle.jpg");
        // Runnable::run executes doInBackground on the test thread, so only onPostExecute waits
        // for the looper.
        earlier.executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        // The mismatched tag keeps the drawable off the view and leaves the tag unchanged.
        assertNull(view.getDrawable());
        assertEquals(FOLDER + "green_square.jpg", view.getTag());
        // The decoded red circle is already cached, so load returns it and does not start the
        // finished task again.
        BitmapDrawable cached = ThumbnailLoader.getInstance(gallery).load(FOLDER + "red_circle.jpg", earlier);
        assertNotNull(cached);
        assertTrue(cached.getBitmap().getWidth() > 0);
    }
}
