package com.gardeto.wallpaperfantasy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image scaled down to the size of its thumbnail view and caches it. The view is
 * given the thumbnail only while its tag still names that asset, since the view may have been
 * bound to another asset in the meantime.
 */
public class ThumbnailTask extends AsyncTask<Void, Void, BitmapDrawable> {

    private final ImageView imageView;

    private final String assetPath;

    private final ThumbnailLoader loader;

    private final int targetSize;

    public ThumbnailTask(ImageView imageView, String assetPath){
        this.imageView = imageView;
        this.assetPath = assetPath;
        this.loader = ThumbnailLoader.getInstance(imageView.getContext());
        this.targetSize = imageView.getLayoutParams().width;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params){
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            // Halves the size while both sides stay at least the thumbnail's size
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= targetSize
                    && options.outHeight / (options.inSampleSize * 2) >= targetSize){
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(options);
            if (bitmap == null){
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(loader.context.getResources(), bitmap);
            loader.put(assetPath, drawable);
            return drawable;
        } catch (IOException ex){
            ex.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException{
        InputStream in = loader.context.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable){
        if (drawable != null && assetPath.equals(imageView.getTag())){
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
