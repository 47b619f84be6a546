package com.gardeto.wallpaperfantasy;

/**
 * Receives a click on the photo at an adapter position
 */
public interface PhotoClickListener {

    void onPhotoClick(int index);
}
