package com.gardeto.wallpaperfantasy;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * Loads the gallery's thumbnails in the background and keeps them in a memory cache keyed by asset
 * path. There is one loader per app.
 */
public final class ThumbnailLoader {

    private static ThumbnailLoader instance;

    final Context context;

    private final LruCache<String, BitmapDrawable> cache;

    private ThumbnailLoader(Context context){
        this.context = context;
        // An eighth of the heap, counted in kilobytes
        int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, BitmapDrawable>(cacheSize){
            @Override
            protected int sizeOf(String key, BitmapDrawable value){
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ThumbnailLoader getInstance(Context context){
        if (instance == null){
            instance = new ThumbnailLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the cached thumbnail of the asset, or null after starting the task that loads it
     */
    public BitmapDrawable load(String assetPath, ThumbnailTask task){
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable){
        cache.put(assetPath, drawable);
    }
}
