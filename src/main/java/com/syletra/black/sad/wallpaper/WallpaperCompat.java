package com.syletra.black.sad.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/** How this device sets a wallpaper. */
public final class WallpaperCompat {
    private WallpaperCompat() {
    }

    /** The "set as" chooser exists from API 9. */
    public static boolean useSetAsChooser() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** No fallback: without a "set as" handler the callers set the wallpaper themselves. */
    public static boolean hasFallback() {
        return false;
    }

    /** Opens the system wallpaper picker. */
    public static void showFallback(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }
}
