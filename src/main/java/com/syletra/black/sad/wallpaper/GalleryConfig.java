/*
 * Reads the gallery's category id, an integer resource, through the resources of the given
 * context.
 */
package com.syletra.black.sad.wallpaper;

import android.content.Context;

/** Gallery settings read from res/values. */
public final class GalleryConfig {
    private GalleryConfig() {
    }

    public static int getCategoryId(Context context) {
        return context.getResources().getInteger(R.integer.gallery_category_id);
    }
}
