/*
 * Serves bundled assets to other apps through content URIs, where the URI path without its leading
 * slash is the asset path and openAssetFile returns a descriptor from the asset manager. The
 * query, type and insert operations return null, and delete and update return zero, so the
 * provider only serves reads.
 */
package com.gardeto.wallpaperfantasy.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's bundled assets to other apps: content://com.gardeto.wallpaperfantasy.provider.FileAssetProvider/
 * followed by an asset path opens that asset. The gallery shares its images through it.
 */
public class FileAssetProvider extends ContentProvider {

    @Override
    public boolean onCreate(){
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException{
        try {
            // Drops the leading slash, so a URI ending in /Gallery205930/x.jpg opens the asset
            // Gallery205930/x.jpg; openFd can only open assets stored uncompressed.
            return getContext().getAssets().openFd(uri.getPath().substring(1));
        } catch (IOException ex){
            // Any failure to open reaches the caller as a missing file named by the full URI.
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        return null;
    }

    @Override
    public String getType(Uri uri){
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values){
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs){
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs){
        return 0;
    }
}
