/*
 * Checks keypads that show user photos on their keys. Before each test it sets the PIN 1234,
 * writes a red 40×40 PNG for key 1 and a file of plain text for key 3, and turns photo keys on;
 * key 2 gets no photo. One test uses the single photo-pad view: it samples drawn pixels at
 * computed key centres, then enters digits by touch and checks that only the right PIN removes the
 * lock. The other test uses the blank layout keypad and samples the pixels of individual key
 * buttons.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.smart.mobile.lin.keypad.lock.screen.password.R;
import com.smart.mobile.lin.ui.RootView;
import com.smart.mobile.lin.utils.PhotoKeys;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoKeypadTest extends LockTestBase {

    /**
     * Indexed by digit, each pair is a column and row offset from the pad's centre, counted in key
     * steps. Digits 1–9 form a 3×3 grid with 5 at the centre, and 0 sits two steps below the
     * centre; for example digit 3 maps to {1, -1}, one step right and one step up.
     */
    private static final int[][] SLOTS = { { 0, 2 }, { -1, -1 }, { 0, -1 }, { 1, -1 }, { -1, 0 }, { 0, 0 }, { 1, 0 },
        { -1, 1 }, { 0, 1 }, { 1, 1 } };

    @Before
    public void photos() throws IOException {
        pinPrefs(prefs(), "1234");
        File red = new File(app.getCacheDir(), "red.png");
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(red)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // These bytes cannot be decoded as an image, so key 3 is set up to point at a broken
        // photo; the pixel check below expects it not to draw red.
        File broken = new File(app.getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes());
        }
        prefs().edit().putBoolean("key_photo_keys", true).putString(PhotoKeys.PATH_KEYS[1], red.getPath())
                .putString(PhotoKeys.PATH_KEYS[3], broken.getPath()).commit();
    }

    private static Bitmap drawn(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out with a
        // non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Where the photo pad draws a digit's key, in the pad's coordinates. */
    private static float[] keyCentre(View pad, int digit) {
        // The step is 88 dp converted to pixels. For example, at density 1 on a 400×600 pad, digit
        // 1 lands at (200 − 88, 300 − 88) = (112, 212). The halving of the width and height is
        // integer division, so an odd size rounds down.
        float step = 88 * pad.getResources().getDisplayMetrics().density;
        return new float[] { pad.getWidth() / 2 + SLOTS[digit][0] * step, pad.getHeight() / 2 + SLOTS[digit][1] * step };
    }

    private static void touch(RootView root, View pad, String digits) {
        for (char c : digits.toCharArray()) {
            float[] at = keyCentre(pad, c - '0');
            // A drag whose start and end are the same point acts as a tap, sent through the root's
            // touch handling.
            drag(root, at[0], at[1], at[0], at[1]);
        }
    }

    @Test
    public void photoPadTakesDigitsByTouchAndDrawsRoundPhotos() {
        prefs().edit().putBoolean("key_photo_pad", true).commit();
        RootView root = screenOff();
        swipe(root, true);
        View pad = find(root, R.id.password);
        // The pin_group is expected to be hidden while the photo pad is in use.
        assertEquals(View.INVISIBLE, find(root, R.id.pin_group).getVisibility());

        Bitmap drawn = drawn(pad);
        float radius = 35 * pad.getResources().getDisplayMetrics().density;
        for (int digit : new int[] { 1, 2, 3 }) {
            float[] at = keyCentre(pad, digit);
            // The sample point lies half a radius left of each key centre, inside the round photo,
            // which has a radius of 35 dp. Key 1 must be red; key 2, with no photo, and key 3,
            // with the broken file, must not be.
            int pixel = drawn.getPixel((int) (at[0] - radius / 2), (int) at[1]);
            if (digit == 1) {
                assertEquals(Color.RED, pixel);
            } else {
                assertNotEquals(Color.RED, pixel);
            }
        }

        touch(root, pad, "9999");
        // After the wrong PIN "9999" and a wait of one second, the lock must still be shown; after
        // "1234" it must be gone within 200 ms.
        idleFor(1000);
        assertNotNull(lockView());
        touch(root, pad, "1234");
        idleFor(200);
        assertNull(lockView());
    }

    @Test
    public void layoutKeysShowTheirPhotosAndHiddenDigits() {
        prefs().edit().putBoolean("key_blank_keypad", true).commit();
        RootView root = screenOff();
        swipe(root, true);
        Bitmap withPhoto = drawn(find(root, R.id.pin_btn1));
        // The point one third across the button and halfway down must fall on key 1's red photo.
        assertEquals(Color.RED, withPhoto.getPixel(withPhoto.getWidth() / 3, withPhoto.getHeight() / 2));
        Bitmap plain = drawn(find(root, R.id.pin_btn2));
        int w = plain.getWidth();
        // The central third of key 2 must be fully transparent, which shows its digit is hidden.
        // The y range is also taken from the width, so the button must be at least two thirds as
        // tall as it is wide.
        for (int x = w / 3; x < 2 * w / 3; x++) {
            for (int y = w / 3; y < 2 * w / 3; y++) {
                assertEquals(0, Color.alpha(plain.getPixel(x, y)));
            }
        }
    }
}
