/*
 * A round keypad key that draws an optional round photo, a ring in the text colour and its digit,
 * unless digits are hidden for all keys. The digit in the text selects which saved path in the
 * default preferences supplies the photo. The photo is reloaded whenever the digit or the photo
 * switch changes.
 */
package com.smart.mobile.lin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.base.common.lib.core.util.prefs.PrefHelper;
import com.smart.mobile.lin.utils.DeviceUtils;
import com.smart.mobile.lin.utils.PhotoKeys;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * A round key of the PIN keypad. Its text is the digit it enters; with photos enabled it shows the
 * round photo stored for that digit.
 */
public class ShapeView extends TextView {

    /** Static: blank and shuffled keypads hide the digit on every key. */
    private static boolean digitsHidden;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean photoEnabled;
    private Bitmap photo;

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring stroke is 1.5dp, e.g. 5 px at density 3 after 4.5 is rounded.
        ringPaint.setStrokeWidth(PrefHelper.dpToPx(context, 1.5f));
    }

    public static void setDigitsHidden(boolean hidden) {
        digitsHidden = hidden;
    }

    public void setDigit(int digit) {
        setText(String.valueOf(digit));
        loadPhoto();
    }

    public void setPhotoEnabled(boolean enabled) {
        photoEnabled = enabled;
        loadPhoto();
    }

    private void loadPhoto() {
        // Cleared first, so a failed load leaves only the ring.
        photo = null;
        if (photoEnabled) {
            // The text must already be a number that indexes PATH_KEYS, which is why setDigit sets
            // the text before loading.
            String path = PrefHelper.getString(getContext(), PhotoKeys.PATH_KEYS[Integer.parseInt(getText().toString())], "");
            try (FileInputStream in = new FileInputStream(path)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    // Rounded at the bitmap's shorter side.
                    photo = DeviceUtils.toRoundBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()));
                }
            } catch (IOException e) {
                // no photo for this digit: the plain ring is drawn
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by the stroke width so the ring stays inside the view: a 120 by 100 view with a 3
        // px stroke gets a radius of 47.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringPaint.getStrokeWidth();
        if (photo != null) {
            // Scales the photo so that its width spans the circle's diameter, 94 px in that
            // example, and the translate puts its corner at (13, 3) so the photo sits centred.
            float scale = 2 * radius / photo.getWidth();
            canvas.save();
            canvas.translate(getWidth() / 2f - radius, getHeight() / 2f - radius);
            canvas.scale(scale, scale);
            canvas.drawBitmap(photo, 0, 0, null);
            canvas.restore();
        }
        // Because the ring follows the current text colour, a colour state list on the text
        // recolours the ring as well.
        ringPaint.setColor(getCurrentTextColor());
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ringPaint);
        if (!digitsHidden) {
            super.onDraw(canvas);
        }
    }
}
