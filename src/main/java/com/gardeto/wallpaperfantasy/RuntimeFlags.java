package com.gardeto.wallpaperfantasy;

import android.app.ActivityManager;

/**
 * Flags read from the running environment
 */
public final class RuntimeFlags {

    /**
     * @return true under an automated monkey, which must not change the device's wallpaper
     */
    public static boolean isRestricted(){
        return ActivityManager.isUserAMonkey();
    }
}
