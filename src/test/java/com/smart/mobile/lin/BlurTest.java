/*
 * Blurs a black image whose bottom-right quarter is white and checks the result. Far from the
 * square's edges the colours are kept, and just outside its left and top edges both passes leave
 * grey.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.smart.mobile.lin.utils.DeviceUtils;

import org.junit.Test;

public class BlurTest extends LockTestBase {

    @Test
    public void blurSoftensEdgesBothWaysAndKeepsEvenAreas() {
        Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        for (int x = 20; x < 40; x++) {
            for (int y = 20; y < 40; y++) {
                source.setPixel(x, y, Color.WHITE);
            }
        }
        Bitmap blurred = DeviceUtils.blur(source, app);
        assertEquals(Color.BLACK, blurred.getPixel(3, 3));
        assertEquals(Color.WHITE, blurred.getPixel(36, 36));
        // Just off the square's left and top edges: grey.
        for (int[] at : new int[][] { { 19, 36 }, { 36, 19 } }) {
            // At (19, 36) the row window spans x 13 to 25, six of them white, which gives 117. The
            // column pass keeps 117, since column 19 is 117 in every row from 30 to 39; (36, 19)
            // is the same case with the passes swapped.
            int grey = Color.red(blurred.getPixel(at[0], at[1]));
            assertTrue(grey > 64 && grey < 192);
        }
    }
}
