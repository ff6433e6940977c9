// Part of the ad service stand-in (see AdLoader): where on a screen an ad would go.
package com.syletra.black.sad.wallpaper.ads;

public enum AdPlacement {
    CONTENT
}
