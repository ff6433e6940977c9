// Stand-in for the ad service, which is not rebuilt here: it loads no ad and hides the ad area.
package com.syletra.black.sad.wallpaper;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.syletra.black.sad.wallpaper.ads.AdPlacement;

public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, AdPlacement.CONTENT);
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdPlacement placement) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
