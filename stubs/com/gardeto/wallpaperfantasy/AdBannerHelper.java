package com.gardeto.wallpaperfantasy;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad banner. Ad services are not part of this build: no ad network is reached,
 * and the ad area stays empty and hidden.
 */
public final class AdBannerHelper {

    public static void loadBanner(Activity activity, LinearLayout adLayout){
        if (adLayout != null){
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }
}
