package com.gardeto.wallpaperfantasy;

import android.app.Activity;

/**
 * The wallpaper paths for platforms or devices where the "set as" chooser can't be used. This app
 * bundles no fallback wallpaper screen, so where the chooser can't start, the wallpaper is set
 * directly.
 */
public final class LegacyWallpaperHelper {

    /**
     * @return whether an old platform (before API 9) takes the image through the chooser; none
     * does, so there the wallpaper is set directly
     */
    public static boolean supportsDirectSet(){
        return false;
    }

    /**
     * @return whether the app has a fallback wallpaper screen; it has none
     */
    public static boolean hasFallbackIntent(){
        return false;
    }

    /**
     * Shows the fallback wallpaper screen; with none bundled, there is nothing to show
     */
    public static void showFallback(Activity activity){
    }
}
