package com.gardeto.wallpaperfantasy;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the full image of one gallery entry. The gallery starts it with the entry's index in the
 * "index_position" extra, an index of Gallery205930_photo_files.
 */
public class Gallery205930_Content extends AndromoActivity {

    private static AndromoActivity.FeatureChecker featureChecker = new AndromoActivity.FeatureChecker();

    @Override
    protected final boolean isAdSupported(){
        return false;
    }

    @Override
    public final String[] getActivityClassNames(){
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getScreenName(){
        return "Photo Content";
    }

    @Override
    protected final String getActivityTitle(){
        return getString(R.string.Gallery205930_activity_title);
    }

    @Override
    protected final boolean isFeatureEnabled(){
        return featureChecker.isEnabled(this, "none");
    }

    @Override
    protected final void setupLayout(){
        setContentView(R.layout.photo_content_main);
    }

    /**
     * Shows the image of the index that the gallery passed, from the same asset folder as the
     * gallery's thumbnails
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView photo = findViewById(R.id.photo);
        if (photo == null){
            return;
        }
        int index = getIntent().getIntExtra("index_position", 0);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery205930_photo_files);
        try {
            InputStream in = getAssets().open("Gallery205930/gallery_992179_550431_205930/" + photoFiles[index]);
            try {
                photo.setImageBitmap(BitmapFactory.decodeStream(in));
            } finally {
                in.close();
            }
        } catch (IOException ex){
            ex.printStackTrace();
        }
    }
}
