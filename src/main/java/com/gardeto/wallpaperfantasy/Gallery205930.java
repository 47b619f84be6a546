/*
 * Shows the bundled gallery images as square thumbnails in a grid (or a list) and lets the user
 * open one, set it as wallpaper or share it from a long-press context menu. onCreate registers a
 * wallpaper-changed receiver, sizes the columns from the display, and gives PhotoAdapter the
 * column width and this activity as click listener. Each view holder builds the context menu with
 * the adapter position as item id, and onContextItemSelected routes that id by group id. The
 * wallpaper route may wait for the storage permission, so the position is kept in
 * selectedPosition, and wallpaperPending links direct WallpaperManager sets to the receiver's
 * success toast.
 */
package com.gardeto.wallpaperfantasy;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity for the photo index screen; it is also the PhotoClickListener its adapter reports taps
 * to, and it receives the context menu choices its view holders build.
 */
public class Gallery205930 extends AndromoActivity implements PhotoClickListener {

    /**
     * Width of the thumbnail columns
     */
    private int columnWidth = 0;
    
    /**
     * Number of columns to use in a grid view
     */
    private int columnCount = 0;
    
    /**
     * Layout mode to use, 0 for a list or 1 for a grid
     */
    private int layoutMode = 1;
    
    /**
     * Controls setting content as a wallpaper, if set to false this option will be hidden from the context menu
     */
    private static boolean wallpaperEnabled = !RuntimeFlags.isRestricted();

    /**
     * Controls sharing content, if set to false this option will be hidden from the context menu
     */
    private static boolean shareEnabled = true;

    /**
     * Shared by all instances; isFeatureEnabled asks it about the key "none".
     */
    private static AndromoActivity.FeatureChecker featureChecker = new AndromoActivity.FeatureChecker();

    /**
     * Stores the theme ID to use
     */
    int themeId = -1;
    
    /**
     * The view adapter for the recyclerView
     */
    PhotoAdapter adapter;
    
    /**
     * Recycler view to store the photo gallery
     */
    protected RecyclerView recyclerView;
    
    /**
     * View layout manager used to layout the grid of images
     */
    protected RecyclerView.LayoutManager layoutManager;
    
    /**
     * The index of the currently selected image in the grid, set at long click
     */
    private int selectedPosition;

    /**
     * The request code to use when requesting write permissions
     */
    int permissionRequestCode;
    
    private int pendingPosition = -1;
    
    /**
     * Flag indicating that we are waiting for a wallpaper set from the app to finish
     */
    private boolean wallpaperPending = false;

    /**
     * The receiver to listen for a wallpaper changed event
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Copies an image from the app's assets to the global picture gallery (Pictures/<AppName>)
     * @param index the index of the image to copy
     * @param wallpaper if true the image is saved as "wallpaper" with the asset's extension, otherwise under the asset's own name
     * @return file URI of the copied image on external storage, or null when the copy failed
     */
    private Uri copyPhotoToGallery(int index, boolean wallpaper){
        
        // Asset path relative to the assets root, or an empty string when the array entry for this
        // index is empty; in that case nothing below runs and null is returned.
        String assetPath = getPhotoPath(index);
        Uri assetUri = null;
        if (assetPath != ""){
            assetUri = Uri.parse(assetPath);
        }        
        String filename = "";
        String extension = ".jpg";
        File targetDirectory;
        File targetFile = null;
        Uri targetUri = null;

        if (assetUri != null){
            String assetName = assetUri.getLastPathSegment();
            // The extension keeps its dot and is taken from the last dot in the asset name, so
            // "forest.png" gives ".png".
            extension = assetName.substring(assetName.lastIndexOf("."));
            // Wallpaper copies are always named "wallpaper" plus the asset's extension, so
            // "forest.png" becomes "wallpaper.png", or "wallpaper1.png" when that file already
            // exists.
            if (wallpaper){
                if (assetName == null || "".equals(assetName)){                
                    filename = "wallpaper";
                    extension = ".jpg";            
                } else {
                    filename = "wallpaper";
                    extension = assetName.substring(assetName.lastIndexOf("."));
                }
            } else {
                if (assetName == null || "".equals(assetName)){                
                    filename = "image";
                    extension = ".jpg";            
                } else {
                    filename = assetName;
                }
            }
            
            // API 8 and later ask the platform for the public Pictures directory; older builds
            // assemble the same kind of path from the external storage root. Both end in the app's
            // own subfolder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
                targetDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fantastic Wallpaper 4k");
            } else {
                targetDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fantastic Wallpaper 4k");
            }

            // mkdirs also creates missing parent folders, which matters on first use.
            if (!targetDirectory.exists()){
                targetDirectory.mkdirs();
            }

            String targetDirectoryPath = targetDirectory.getAbsolutePath();                
            
            if (targetDirectoryPath != null){
                String fileUri = buildUniqueFileUri(targetDirectoryPath, filename, extension);
                if (fileUri != null){
                    targetUri = Uri.parse(fileUri);
                    if (targetUri != null){
                        targetFile = new File(targetUri.getPath());                
                    }
                }
            }
            
            // The copy only runs once a target file has been resolved; otherwise null is returned.
            if (targetFile != null){
                try {
                    // A failed copy removes what was written and returns null.
                    copyAssetToFile(getResources().getAssets().openFd(assetPath), targetFile);            
                    // The scan broadcast lets the media store and gallery apps pick up the new
                    // file. The scan may finish later, so setAsWallpaper inserts the row itself if
                    // its query finds none.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
                    sendBroadcast(mediaScanIntent);              
                } catch (IOException ex){
                    ex.printStackTrace();
                    targetFile.delete();
                    targetUri = null;
                }        
            }
        }
        // Null when the asset path was empty, no target could be built or the copy failed; callers
        // check for this before using the result.
        return targetUri;
    }
    
    /**
     * This method builds an URI for a filename we can use to write data to.  If a file already exists with the requested name, it will append a number to the name until it finds a unique one.
     * @param directory the directory where the file will be located
     * @param filename the desired filename
     * @param extension the extension to use with the filename
     * @return a file URI for a file that does not exist yet
     */
    private static String buildUniqueFileUri(String directory, String filename, String extension){
        
        // The first try is the plain name with its extension. A number goes between the name and
        // the extension only on a clash.
        String uniqueFilename = filename + extension;
        File targetFile = new File(directory, uniqueFilename);        
        
        int uniquePostfix = 0;
        // With "wallpaper.jpg" and "wallpaper1.jpg" already present, the loop stops at postfix 2
        // and the method returns ".../wallpaper2.jpg". The file is not created here, so the name
        // is only free at the moment it is checked.
        while (targetFile.exists()){
            uniquePostfix++;
            uniqueFilename = filename + uniquePostfix + extension;
            targetFile = new File(directory, uniqueFilename);
        }
        // Built by plain concatenation, so the directory string goes into the URI unescaped.
        return "file://" + directory + File.separator + uniqueFilename;
    } 
    
    /**
    * Copies the contents of an asset file to another file on the file system
    */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File targetFile) throws IOException{
        InputStream in = null;
        OutputStream out = null;
        try{
            // The asset is streamed in 8 KB chunks, so the whole image never has to fit in memory
            // at once.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            int read;
            // read returns -1 at the end of the asset; only the bytes actually read are written,
            // so the last, partial chunk is not padded.
            while ((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
        } catch (IOException ex){
            ex.printStackTrace();
            // Rethrown so that copyPhotoToGallery can delete the partial file and report failure.
            throw ex;
        } finally {
            try{
                if (in != null){
                    in.close();                      
                }
                if (out != null){
                    // Closing the buffered output flushes its remaining bytes. An error here is
                    // rethrown as well, so a truncated file counts as a failed copy.
                    out.close();    
                }                          
            } catch (IOException ex){
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Maps a grid position to the full-size asset through the photo_files array, while the adapter
     * shows thumbnails from photo_index_files. Both arrays must list the images in the same order
     * and length, or a position picks the wrong file or goes out of range.
     */
    private String getPhotoPath(int index){
        String[] photoFiles = getResources().getStringArray(R.array.Gallery205930_photo_files);
        if (photoFiles[index] != ""){
            // The same folder prefix is used by onBindViewHolder, so thumbnails and full images
            // live side by side under one asset folder.
            return "Gallery205930/gallery_992179_550431_205930/" + photoFiles[index];
        } else {
            return "";
        }
    }

    /**
     * Sets the image at the selected position as a wallpaper
     * @param selectedPosition the index of the image to use
     */
    private void setAsWallpaper(int selectedPosition){
        
         // Does nothing when wallpapers are disabled; the menu item is not offered in that case
         // either.
         if (wallpaperEnabled){
            //Old devices without a chooser set the wallpaper directly
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !LegacyWallpaperHelper.supportsDirectSet()){
                String assetPath = getPhotoPath(selectedPosition);
                if (assetPath != ""){
                    // try-with-resources closes the asset stream. wallpaperPending is set before
                    // setStream so that the change broadcast, which can arrive during the call, is
                    // recognised as ours and answered with a success toast.
                    try (InputStream in = getResources().getAssets().open(assetPath)){
                        wallpaperPending = true;
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(in);
                    } catch (IOException ioex){
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // Returns so the chooser route below is not tried as well on these old devices.
                return;
            }
            if (wallpaperEnabled){

                String assetPath = getPhotoPath(selectedPosition);
                if (assetPath != ""){
                    // wallpaperEnabled is true here, so the copy is always named "wallpaper" with
                    // the asset's extension.
                    Uri galleryUri = copyPhotoToGallery(selectedPosition, wallpaperEnabled);
                    if (galleryUri == null){
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Uri contentUri = null;
                    
                    File file = new File(galleryUri.getPath());
                    String filePath = file.getAbsolutePath();   
                    ContentResolver cr = getContentResolver();
                    // Selects only the _ID of the image row whose DATA column equals the copy's
                    // path.
                    Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA+"=? ", new String[] {filePath}, null);
                    if (cur != null && cur.moveToFirst()) {
                        int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }   
                    // The cursor is closed on both branches, and also when moveToFirst found no
                    // row.
                    if (cur != null){
                        cur.close();
                    }

                    // Without a content URI (lookup and insert both gave nothing) the request ends
                    // silently with no toast.
                    if (contentUri != null){
                        // ATTACH_DATA with an image type lets the user pick an app to apply the
                        // picture, such as the system wallpaper picker. The read and write grants
                        // let that app open the content URI.
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        wallpaperIntent.setDataAndType(contentUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        wallpaperIntent.addFlags
                        (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        
                        Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK starts the chooser outside this activity's task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        
                        try{
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex){
                            // When no app handles ATTACH_DATA, LegacyWallpaperHelper is asked for
                            // a fallback screen first; only without one is the asset streamed
                            // directly to WallpaperManager.
                            if (LegacyWallpaperHelper.hasFallbackIntent()){
                                LegacyWallpaperHelper.showFallback(this);    
                            } else {
                                try{
                                    if (assetPath != ""){
                                        try (InputStream in = getResources().getAssets().open(assetPath)){
                                            // As in the old-device route, the pending flag comes
                                            // before setStream so the receiver can confirm
                                            // success, and it is cleared again on failure.
                                            wallpaperPending = true;
                                            WallpaperManager wm = WallpaperManager.getInstance(this);
                                            wm.setStream(in);
                                        } catch (IOException ioex){
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe){
                                }
                            }
                        }
                    }     
                }    
            } 
        }         
    }
    
    @Override
    public final void onPhotoClick(int index){
        String activityClass = "com.gardeto.wallpaperfantasy.Gallery205930_Content";
        Class launchActivity;

        try {
            launchActivity = Class.forName(activityClass);
            Intent intent = new Intent(this, launchActivity);     
            // CLEAR_TOP reuses an existing detail activity in the task instead of stacking another
            // one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);            
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }        
    
    /**
     * Binds one square thumbnail per entry in the photo_index_files array. Images load through
     * ThumbnailLoader, and taps and long-presses reach the activity through the holder.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
        
        Resources resources;
        String[] photoFiles;
        private final LayoutInflater inflater;
        private ThumbnailLoader imageLoader = null;
        private int columnWidth;
        private PhotoClickListener clickListener;
        
        /**
         * Id of the array containing file names for the photo index
         */
        int photoFilesArrayId = R.array.Gallery205930_photo_index_files;               
        
        /**
         * Adapter constructor
         */
        public PhotoAdapter(Context context, int columnWidth, PhotoClickListener clickListener){       
            this.inflater = LayoutInflater.from(context);    
            this.imageLoader = ThumbnailLoader.getInstance(context);                    
            this.resources = context.getResources();
            // The names are read once at construction, so getItemCount and onBindViewHolder agree
            // on the list for the adapter's lifetime.
            this.photoFiles = resources.getStringArray(photoFilesArrayId);            
            this.columnWidth = columnWidth;
            this.clickListener = clickListener;
        }
        
        @Override
        public final int getItemCount(){
            // One item per entry in the thumbnail array, so an empty array gives an empty grid.
            return photoFiles.length;
        }

        @Override
        public final PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {            
            // Inflated without attaching to parent, because the RecyclerView adds the view itself.
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(rootView, columnWidth, clickListener);
        }

        @Override
        public final void onBindViewHolder(PhotoViewHolder holder, int position){
            if (holder != null){
                if (holder.thumbnail != null){
                    // Thumbnails come from the same asset folder as the full images, keyed by the
                    // index array's names.
                    String assetPath = "Gallery205930/gallery_992179_550431_205930/" + photoFiles[position];
                    ThumbnailTask thumbnailTask = new ThumbnailTask(holder.thumbnail, assetPath);
                    holder.thumbnail.setTag(assetPath); //Store the expected asset for later, in case the view is reassigned
                    // When load hands back a drawable it is shown at once and the tag is cleared,
                    // since no pending task has to check this view any more.
                    BitmapDrawable drawable = imageLoader.load(assetPath, thumbnailTask);
                    if (drawable != null){
                        holder.thumbnail.setImageDrawable(drawable);
                        holder.thumbnail.setTag(null);    
                    }
                }    
            }            
        }
        
        /**
         * Holds one grid cell and passes its taps and long-presses on as adapter positions.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener{
            
            ImageView thumbnail = null;
            
            private PhotoClickListener clickListener;
            
            public PhotoViewHolder(View rootView, int columnWidth, PhotoClickListener listener){
                super(rootView);                
                clickListener = listener;
                rootView.setOnClickListener(this);
                // The context menu listener is attached only when at least one of its two options
                // is enabled, so a long-press with both disabled opens no empty menu.
                if (wallpaperEnabled || shareEnabled){
                    rootView.setOnCreateContextMenuListener(this);
                }                                
                thumbnail = rootView.findViewById(R.id.thumbnail);
                //Resize the image to be square
                if (thumbnail != null){
                    // Width and height both use the column width, so a 360 px column gives 360 by
                    // 360 px cells.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));                    
                }                                                                
            }

            @Override
            public final void onClick(View v){
                if (clickListener != null){
                    // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter is
                    // changing, and that value is passed on unchanged.
                    int index = getAdapterPosition();
                    clickListener.onPhotoClick(index);
                }                                
            }
            
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){           
               // The position becomes each menu item's id, and the group id (1 for wallpaper, 3
               // for share) picks the action in onContextItemSelected.
               int position = getAdapterPosition();
               menu.setHeaderTitle(R.string.photo_context_menu_title);
               if (wallpaperEnabled){
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled){
                     menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }           
        }                
    }
    
    @Override
    protected final boolean isAdSupported(){
        // No ads are shown on this screen.
        return false;
    }

    @Override
    public final String[] getActivityClassNames(){
        // Class names come from a string array resource rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected final String getScreenName(){
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle(){
        return getString(R.string.Gallery205930_activity_title);
    }

    @Override
    protected final boolean isFeatureEnabled(){
        // Asks the shared featureChecker about the key "none".
        return featureChecker.isEnabled(this, "none");
    }
    
    @Override
    protected final void setupLayout(){                
        // Inflates the layout that holds the recycler view and the ad area that onCreate and
        // loadAds look up.
        setContentView(R.layout.photo_index_main);
    }
        
    @Override
    protected void onResume() {
        super.onResume();
    }    

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }    

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public final void loadAds(){
        super.loadAds();
        // Places the banner in contentAdLayout after the superclass work; onCreate makes the same
        // call.
        AdBannerHelper.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Registers a broadcast receiver for the wallpaper change intent, creates the image loader and sets up the list / grid views for displaying thumbnails.
     * 
     * @param savedInstanceState the saved activity state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the whole life of the activity and undone in onDestroy. Without it,
        // direct WallpaperManager sets would get no success toast.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // themeId starts at -1, so the theme is resolved only the first time and a value set
        // earlier is kept.
        if (themeId == -1){
            themeId = ThemeResolver.resolveTheme(this);
        }
        applyTheme();
        
        //Initialize the recycler view
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null){
            int screenWidth, screenHeight;                    
            WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
            // The cell size starts at a third of the shorter screen side, so thumbnails stay
            // moderate in both orientations.
            int requestedWidth = screenWidth / 3;
            int requestedHeight = screenHeight / 3;
            int baseDimension = Math.min(requestedWidth, requestedHeight);                
            columnWidth = baseDimension;

            // Columns are rounded up, then widened to fill the screen. For 1000x1800 px the base
            // is min(333, 600) = 333, and 1000/333 = 3 but 1000/333.0 = 3.003, so the count
            // becomes 4 with 250 px columns. For 1080x1920 px the division is exact: 3 columns of
            // 360 px.
            columnCount = screenWidth / columnWidth;
            if (columnCount < screenWidth / (double)columnWidth){
                columnCount++;
            }

            columnWidth = screenWidth / columnCount;

            // Items never change the recycler view's own size, which lets it skip relayout of
            // itself on adapter updates.
            recyclerView.setHasFixedSize(true);

            //Set the layout manager
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);                    
                                
            //Set the adapter
            adapter = new PhotoAdapter(this, columnWidth, this);
            
            if (layoutMode == 1){
                // Spacing between cells is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }                     
            
            recyclerView.setAdapter(adapter);
        }

        AdBannerHelper.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //the item id is the position in the grid that the user long-clicked
        int itemId = item.getItemId();
        // An item id of RecyclerView.NO_POSITION means the holder had no adapter position when the
        // menu was built. Such items go to the superclass.
        if (itemId == RecyclerView.NO_POSITION){
            return super.onContextItemSelected(item);
        }
        // Group ids come from onCreateContextMenu: 1 for wallpaper, 3 for share.
        switch (item.getGroupId()) {
            case 1: //Wallpaper
                if (wallpaperEnabled){
                    
                    // Both request routes use code 2, the case onRequestPermissionsResult handles;
                    // the dialog listener reads this field later.
                    permissionRequestCode = 2;
                    
                    // Stored because with a permission request the wallpaper is set later, from
                    // onRequestPermissionsResult, which has no menu item.
                    selectedPosition = itemId;

                    if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            //Show an explanation
                            String explanation = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                // Only the OK button asks for the permission; Cancel closes the
                                // dialog and nothing is set.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Gallery205930.this,
                                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                    break;
                                    }
                                }
                            };
                            AlertDialog.Builder permissionDialogBuilder = new AlertDialog.Builder(this);
                            permissionDialogBuilder.setMessage(explanation);
                            permissionDialogBuilder.setPositiveButton(android.R.string.ok, onClickListener);
                            permissionDialogBuilder.setNegativeButton(android.R.string.cancel, onClickListener);
                            AlertDialog permissionDialog = permissionDialogBuilder.create();
                            permissionDialog.show();
                        } else {
                            //No explanation needed, request the permission
                            ActivityCompat.requestPermissions(this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    } else {
                        setAsWallpaper(selectedPosition);    
                    }
                }
                break;
            // No item is added in this group by the holders, so such a selection is consumed
            // without action.
            case 2:
                break;
            case 3: //Share
                if (shareEnabled){
                    Intent shareIntent = null;
                
                    if (shareEnabled){
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // The item id is the grid position, mapped to the full-size asset path.
                        String filename = getPhotoPath(itemId);
                        if (filename != ""){
                            // The image is shared through a content URI whose path is the asset
                            // path, so no file copy is made. The MIME type is always image/jpeg,
                            // whatever the extension.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.gardeto.wallpaperfantasy.provider.FileAssetProvider/" + filename));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }                       
                                       
                    if (shareIntent != null){
                        startActivity(shareIntent);
                        return true;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Returns true (handled) for the wallpaper and share groups even when nothing was started,
        // for example while a permission request is still open.
        return true;
    }

    /**
     * Returns from the permission request for the wallpaper context menu item and sets the
     * wallpaper if write access was granted
     * @param requestCode the requestCode used to make the permission request
     * @param permissions an array of strings, where each string represents the permission
     *  requested
     * @param grantResults an array of ints, the result of each permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 2: {
                //If request is cancelled, the arrays will be empty
                if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position stored when the menu item was chosen, as the result
                    // callback carries no position.
                    setAsWallpaper(selectedPosition);
                }
                break;
            }
            default: {
                // Other request codes belong to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }    
    
    /**
     * Clean up resources on activity destroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the receiver would stay registered
        // against a destroyed activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }    

    /**
     * An inner class, so it can read and clear the activity's wallpaperPending flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver{

        @Override
        public final void onReceive(Context ctxt, Intent intent) {        
            // A change with no pending flag, such as one made through the chooser route or by
            // another app, gives no toast. The flag is cleared after the toast, so it shows only
            // once per set.
            if (wallpaperPending) {
                Toast.makeText(ctxt, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }    
}
