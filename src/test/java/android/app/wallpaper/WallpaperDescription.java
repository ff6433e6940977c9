// Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its method
// signatures; the Android 15 framework that the tests run on lacks it, so WallpaperManager could
// not load. Only its name is needed.
package android.app.wallpaper;

public final class WallpaperDescription {
}
