/*
 * Lists the drawable ids of the bundled wallpapers; there is one.
 */
package com.smart.mobile.lin.activity;

import com.smart.mobile.lin.keypad.lock.screen.password.R;

/**
 * The wallpapers bundled with the app; the first is used when the system has none.
 */
public final class Wallpaper {

    public static final Integer[] wallpaperIds = { R.drawable.wallpaper };

    private Wallpaper() {
    }
}
