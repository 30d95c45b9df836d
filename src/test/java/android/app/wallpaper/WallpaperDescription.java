package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this class from a later SDK than the 35 the tests
 * run on; without it no wallpaper call can be made.
 */
public final class WallpaperDescription {
}
