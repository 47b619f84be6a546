/*
 * Robolectric tests of the long-press menu on gallery thumbnails, each starting from a freshly set
 * up gallery. They check the menu's rows and ids, and that setting a wallpaper copies the asset
 * into public Pictures storage, has it scanned and indexed, and offers an ACTION_ATTACH_DATA
 * chooser. They also cover a failed copy, the storage permission flow, the direct set when no app
 * takes the chooser, and a share whose URI FileAssetProvider serves. longPress, pick and
 * startedChooserTarget drive the menu and read back the started chooser.
 */
package com.gardeto.wallpaperfantasy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The long-press menu of a thumbnail: set as wallpaper (with its permission flow) and share.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoMenuTest {

    /**
     * Asset path of the green square, the entry at gallery position 1.
     */
    private static final String GREEN = "Gallery205930/gallery_992179_550431_205930/green_square.jpg";
    /**
     * The permission the wallpaper row asks for before it copies into shared storage.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Gallery205930 gallery;

    @Before
    public void startGallery() {
        gallery = Robolectric.buildActivity(Gallery205930.class).setup().get();
    }

    /** Long-presses the thumbnail at position and returns the context menu's dialog. */
    private AlertDialog longPress(int position) {
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        recycler.getChildAt(position).performLongClick();
        // The menu appears as an AlertDialog and is read back as the latest dialog shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Long-presses the green square (position 1) and picks the menu row. */
    private void pick(int row) {
        shadowOf(longPress(1).getListView()).performItemClick(row);
        // Idling the main looper lets work posted by the menu click run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private byte[] assetBytes() throws Exception {
        try (InputStream in = gallery.getAssets().open(GREEN)) {
            // Raw bytes of the asset, for byte-for-byte comparison with the copies and the shared
            // stream.
            return in.readAllBytes();
        }
    }

    private Intent startedChooserTarget() {
        // Returns null when nothing was started; otherwise the started intent must be a chooser,
        // and the target it wraps is returned.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        if (chooser == null) {
            return null;
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPosition() {
        AlertDialog menu = longPress(2);
        assertEquals(gallery.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        ListView list = menu.getListView();
        MenuItem wallpaper = (MenuItem) list.getAdapter().getItem(0);
        MenuItem share = (MenuItem) list.getAdapter().getItem(1);
        assertEquals(gallery.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle().toString());
        // Both rows share item id 2 and differ only by group id, 1 for wallpaper and 3 for share.
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(gallery.getString(R.string.photo_context_menu_share), share.getTitle().toString());
        assertEquals(3, share.getGroupId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void setAsWallpaperCopiesTheImageAndOffersSetAs() throws Exception {
        // With the permission already granted, the wallpaper row goes straight to the copy.
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);
        pick(0);

        // On first use the copy goes to wallpaper.jpg in a folder inside public Pictures.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fantastic Wallpaper 4k");
        File copy = new File(folder, "wallpaper.jpg");
        assertArrayEquals(assetBytes(), Files.readAllBytes(copy.toPath()));
        // The copy is announced to the media scanner by its path and inserted into MediaStore with
        // that path in DATA.
        assertTrue(shadowOf(gallery.getApplication()).getBroadcastIntents().stream().anyMatch(
                i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && copy.getAbsolutePath().equals(i.getData().getPath())));
        assertEquals(copy.getAbsolutePath(), shadowOf(gallery.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA));
        Intent setAs = startedChooserTarget();
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        // With no cursor set, the image URI comes from the insert, under the external images
        // table.
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        RoboCursor indexed = new RoboCursor();
        indexed.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
        // A cursor returning _ID 7 makes the image look already indexed for the next pick.
        indexed.setResults(new Object[][] {{7}});
        shadowOf(gallery.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, indexed);
        pick(0);
        // wallpaper.jpg now exists, so the second copy takes the next name, wallpaper1.jpg.
        assertArrayEquals(assetBytes(), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
        // The chooser now targets the existing row, EXTERNAL_CONTENT_URI/7, instead of a newly
        // inserted one.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", startedChooserTarget().getData().toString());
        // The lookup cursor must be closed once it has been read.
        assertTrue(indexed.isClosed());
    }

    @Test
    public void aFailedCopyIsToastedAndNotOffered() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain file where the folder should be makes the copy fail.
        assertTrue(new File(pictures, "Fantastic Wallpaper 4k").createNewFile());
        pick(0);
        // No chooser starts after a failed copy; a toast reports the failure instead.
        assertNull(startedChooserTarget());
        assertEquals(gallery.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionTheRequestDecides() {
        // Without a grant, the pick requests WRITE_EXTERNAL_STORAGE under request code 2.
        pick(0);
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertArrayEquals(WRITE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
        // Clears anything already started so that later reads see only what the result handling
        // starts.
        shadowOf(gallery).clearNextStartedActivities();

        // An empty result, such as a cancelled request gives, and a denial both start nothing.
        gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
        gallery.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(startedChooserTarget());
        // Only a grant carries on to the wallpaper chooser.
        gallery.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, startedChooserTarget().getAction());
    }

    @Test
    public void rationaleDialogRequestsOnlyFromItsPositiveButton() {
        // When a rationale should be shown, the pick opens an explanation dialog instead of
        // requesting at once.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);
        pick(0);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(gallery.getString(R.string.file_save_permission_request), message.getText().toString());
        // Dismissing with the negative button requests nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        pick(0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoSetAsAppTheWallpaperIsSetDirectlyAndToastedOnce() {
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);
        // checkActivities makes starting an unresolvable intent fail, so the chooser can't start
        // and the wallpaper is set directly on the system wallpaper.
        shadowOf(gallery.getApplication()).checkActivities(true);
        pick(0);
        assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // No toast yet, because success is reported from the wallpaper-changed broadcast and not
        // from the set call.
        assertEquals(0, ShadowToast.shownToastCount());

        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The first ACTION_WALLPAPER_CHANGED broadcast shows the success toast.
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A second broadcast adds no toast, so each direct set is reported once.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareSendsTheAssetThroughTheProvider() throws Exception {
        // Row 1 is the share row.
        pick(1);
        Intent send = startedChooserTarget();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is the provider's authority followed by the asset path.
        assertEquals("content://com.gardeto.wallpaperfantasy.provider.FileAssetProvider/" + GREEN, stream.toString());
        // Reading through the content resolver reaches FileAssetProvider.openAssetFile and must
        // yield exactly the asset's bytes.
        try (InputStream in = gallery.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(assetBytes(), in.readAllBytes());
        }
    }
}
