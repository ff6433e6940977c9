package com.syletra.black.sad.wallpaper;

/** The app's feature settings. */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /** Setting the wallpaper is offered in this app. */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
