package com.syletra.black.sad.wallpaper;

import android.content.Context;
import android.content.Intent;

/** Starts the screens that the app opens. */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void launch(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
