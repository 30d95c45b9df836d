/*
 * Static helpers over the default shared preferences, which are looked up again from
 * PreferenceManager on every call, plus dp and sp to pixel conversions. The settings screen's
 * preferences are saved in that store, so the keys written there are the ones read here. The size
 * helpers scale by the display metrics of the given context's resources and round to the nearest
 * whole pixel.
 */
package com.base.common.lib.core.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;

/**
 * Reads the app's default shared preferences, the ones that the settings screen writes, and
 * converts sizes to pixels.
 */
public final class PrefHelper {

    private PrefHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * List settings store their choice as text, so a stored string is parsed.
     */
    public static int getInt(Context context, String key, int defValue) {
        // Reads the raw value so both stored types work. A list setting saved as "3" returns 3,
        // and a stored Integer is unboxed. A missing key or any other type gives defValue, and
        // text that is not a number throws NumberFormatException.
        Object value = prefs(context).getAll().get(key);
        if (value instanceof String) {
            return Integer.parseInt((String) value);
        }
        return value instanceof Integer ? (Integer) value : defValue;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }
}
