/*
 * Drives libView's shimmer with one repeating animator that feeds a 0-to-1 progress to
 * setShimmerProgress. start begins the sweep, stop cancels it, and release drops the animator so
 * that the next start builds a new one.
 */
package com.smart.mobile.lin.effect;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.smart.mobile.lin.text.libView;

/**
 * Runs the shimmer of the lock screen's text while the screen is on.
 */
public class EffectController {

    private static final long SWEEP_MILLIS = 2500;

    private ValueAnimator animator;

    public void start(final libView view) {
        // The animator is built only once, and its listener keeps the view passed to this first
        // call until release.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(SWEEP_MILLIS);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setShimmerProgress((Float) animation.getAnimatedValue());
                }
            });
        }
        // A second start while the animator runs does nothing; after stop, start runs it again
        // from 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stop(libView view) {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void release() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }
}
