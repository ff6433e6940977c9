package com.syletra.black.sad.wallpaper;

/** Receives the position of a tapped grid cell. */
public interface IntCallback {
    void onIndex(int index);
}
