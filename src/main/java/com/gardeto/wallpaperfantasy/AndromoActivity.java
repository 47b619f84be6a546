package com.gardeto.wallpaperfantasy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the app's screens. onCreate checks that the screen's feature is enabled, then sets up its
 * layout, title and theme, and loads its ads when it supports them.
 */
public abstract class AndromoActivity extends Activity {

    protected abstract boolean isAdSupported();

    public abstract String[] getActivityClassNames();

    protected abstract String getScreenName();

    protected abstract String getActivityTitle();

    protected abstract boolean isFeatureEnabled();

    protected abstract void setupLayout();

    /**
     * Loads the screen's ads. The base has none of its own; screens add their banners.
     */
    public void loadAds(){
    }

    /**
     * Applies the theme that ThemeResolver gives the app
     */
    protected void applyTheme(){
        setTheme(ThemeResolver.resolveTheme(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFeatureEnabled()){
            finish();
            return;
        }
        setupLayout();
        setTitle(getActivityTitle());
        if (isAdSupported()){
            loadAds();
        }
    }

    /**
     * Tells whether a feature of the app may be used. "none" names no paid feature; any other name
     * is a paid feature, and with no billing service in this app it is not enabled.
     */
    public static class FeatureChecker {

        public boolean isEnabled(Context context, String feature){
            return "none".equals(feature);
        }
    }
}
