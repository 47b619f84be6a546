/*
 * Starts a screen by handing the intent to the given activity's startActivity.
 */
package com.gardeto.wallpaperfantasy;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens
 */
public final class ActivityLauncher {

    public static void launch(Activity activity, Intent intent){
        activity.startActivity(intent);
    }
}
