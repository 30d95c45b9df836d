/*
 * Static helpers for the lock screen and the keypad. They read user switches from preferences with
 * fixed defaults, pick fonts and colours, make the window full screen and shuffle keypad digits.
 * They also turn the system wallpaper into a blurred or round bitmap: getWallpaperBitmap makes a
 * private copy, then blur runs boxBlur once along rows and once along columns. Nothing is kept
 * between calls except the constant blur radius.
 */
package com.smart.mobile.lin.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.base.common.lib.core.util.prefs.PrefHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Device and settings helpers shared by the lock screen and the PIN keypad.
 */
public final class DeviceUtils {

    /**
     * Pixels taken on each side, so a box holds up to 13 pixels; near an image border it holds
     * fewer.
     */
    private static final int BLUR_RADIUS = 6;

    private DeviceUtils() {
    }

    /**
     * The lock screen covers the whole display: status and navigation bars are hidden.
     */
    public static void init(View root) {
        // IMMERSIVE_STICKY lets a swipe from the edge show the bars briefly, after which they hide
        // again without the flags being set anew.
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static boolean isCompactMode(Context context) {
        return PrefHelper.getBoolean(context, "key_compact_mode", false);
    }

    /**
     * 0 for no lock, 1 for a PIN.
     */
    public static int getLockType(Context context) {
        return PrefHelper.getInt(context, "key_lock_type", 0);
    }

    public static int getLockMode(Context context) {
        return getLockType(context);
    }

    /**
     * The text's reading direction, which the shimmer follows: 0 left to right, 1 right to left.
     */
    public static int getTextStyle(Context context) {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getTitleTypeface(Context context) {
        return getTypeface(context);
    }

    public static Typeface getDigitTypeface(Context context) {
        return getTypeface(context);
    }

    public static Typeface getLetterTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static int getTitleColor(Context context) {
        return Color.WHITE;
    }

    /**
     * Cuts the text from its end until it fits the width.
     */
    public static String fitTextToWidth(Paint paint, String text, int width) {
        // Removes one trailing character per pass and measures the rest again, stopping at the
        // first prefix no wider than width. If even one character is too wide, the result is
        // empty, and a null text throws.
        while (text.length() > 0 && paint.measureText(text) > width) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isAlphaPinEnabled(Context context) {
        return PrefHelper.getBoolean(context, "key_alpha_pin", false);
    }

    public static boolean isEffectsEnabled(Context context) {
        // Effects are on unless turned off; every other switch read here defaults to off.
        return PrefHelper.getBoolean(context, "key_effects", true);
    }

    public static boolean isPhotoPadEnabled(Context context) {
        return PrefHelper.getBoolean(context, "key_photo_pad", false);
    }

    public static boolean isPhotoKeysEnabled(Context context) {
        return PrefHelper.getBoolean(context, "key_photo_keys", false);
    }

    public static boolean isKeypadBlank(Context context) {
        return PrefHelper.getBoolean(context, "key_blank_keypad", false);
    }

    /**
     * The digits 0 to count - 1 as text, in random order.
     */
    public static String[] shuffledDigits(int count) {
        String[] digits = new String[count];
        for (int i = 0; i < count; i++) {
            digits[i] = String.valueOf(i);
        }
        // Arrays.asList is backed by digits, so the shuffle reorders that array in place; toArray
        // then returns a copy in the shuffled order.
        List<String> list = Arrays.asList(digits);
        Collections.shuffle(list);
        return list.toArray(new String[count]);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A copy of the system wallpaper, which the caller may recycle, or null when there is none.
     */
    public static Bitmap getWallpaperBitmap(Context context) {
        try {
            Drawable drawable = WallpaperManager.getInstance(context).getDrawable();
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                // Copying gives the caller its own bitmap, so recycling it leaves the wallpaper
                // manager's bitmap untouched; a drawable that is not a BitmapDrawable falls
                // through to null.
                return ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            }
        } catch (Exception e) {
            // Any failure while reading the wallpaper is logged and answered with null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A new bitmap: the source blurred by a horizontal and a vertical box pass.
     */
    public static Bitmap blur(Bitmap source, Context context) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // The first pass runs along each of the h rows (step 1, next row w further on) into tmp.
        // The second runs along each of the w columns (step w, next column 1 further on) from tmp
        // back into pixels, so two 13-long passes stand in for a 13 by 13 box.
        boxBlur(pixels, tmp, w, h, 1, w);
        boxBlur(tmp, pixels, h, w, w, 1);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel with its BLUR_RADIUS neighbours on both sides along one direction.
     * {@code step} moves along a line, {@code lineStep} from one line to the next.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clamped to the line, so border pixels average only the pixels that
                // exist rather than darkening toward an implied black; for example i = 0 uses k
                // from 0 to 6, so n = 7.
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
                    int c = in[start + k * step];
                    // The unsigned shift keeps alpha in 0 to 255, because a signed shift would
                    // make opaque pixels negative.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Integer division truncates: six white pixels among 13 give 1530 / 13 = 117.
                out[start + i * step] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
    }

    /**
     * The centre of the bitmap cut to a circle of the given diameter.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int size) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats the edge pixels, so a bitmap smaller than the circle has its border
        // colours stretched to fill it.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Translating by half the size difference puts the bitmap's centre at the output's centre,
        // and a larger bitmap is cropped to its middle; for example a 200x100 bitmap into size 100
        // shifts by (-50, 0).
        canvas.translate((size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return output;
    }
}
