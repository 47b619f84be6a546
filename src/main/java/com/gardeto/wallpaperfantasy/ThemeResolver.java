package com.gardeto.wallpaperfantasy;

import android.content.Context;

/**
 * Resolves the theme of the app's screens
 */
public final class ThemeResolver {

    /**
     * @return the theme that the manifest gives the app
     */
    public static int resolveTheme(Context context){
        return context.getApplicationInfo().theme;
    }
}
