/*
 * A TextView that paints its glyphs with a shifted gradient so that a white band passes over them.
 * startShimmer installs the gradient, and setShimmerProgress, which EffectController drives,
 * places the band.
 */
package com.smart.mobile.lin.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "slide to unlock" text with a light band that sweeps across it.
 */
public class libView extends TextView {

    private final Matrix shimmerMatrix = new Matrix();
    private LinearGradient shimmer;
    private float bandWidth;
    /** 0: the band runs left to right, 1: right to left. */
    private int style;

    public libView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Paints the text with a band of white in its own colour. setShimmerProgress moves the band.
     */
    public void startShimmer() {
        // The band is three text sizes wide, and CLAMP keeps the text in its own colour on both
        // sides of it.
        bandWidth = getTextSize() * 3;
        int base = getCurrentTextColor();
        shimmer = new LinearGradient(0, 0, bandWidth, 0, new int[] { base, Color.WHITE, base }, null,
                Shader.TileMode.CLAMP);
        getPaint().setShader(shimmer);
        setShimmerProgress(0f);
    }

    /**
     * Places the band: 0 just before the text's start, 1 just past its end.
     */
    public void setShimmerProgress(float progress) {
        if (shimmer != null) {
            // Runs x from minus the band width to the view width: with a width of 600 and a band
            // of 120, progress 0.5 gives 240. Style 1 mirrors this so the band enters from the
            // right. Before startShimmer this method does nothing.
            float x = progress * (getWidth() + bandWidth) - bandWidth;
            shimmerMatrix.setTranslate(style == 1 ? getWidth() - bandWidth - x : x, 0);
            shimmer.setLocalMatrix(shimmerMatrix);
            invalidate();
        }
    }
}
