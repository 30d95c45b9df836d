/*
 * Plays one of several exit animations on a view, each animating chosen properties from their
 * current values to a fixed end. A one-shot listener is told when the first of them ends.
 * Durations come from the caller or from the compact or normal default.
 */
package com.smart.mobile.lin.unlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Animates the lock view out and then tells the listener once.
 */
public class UnlockAnimator {

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    /** Compact mode runs the animations that take no duration faster. */
    private final long defaultDuration;
    private AnimationEndListener listener;

    public UnlockAnimator(boolean compactMode) {
        defaultDuration = compactMode ? 300 : 500;
    }

    public void setAnimationEndListener(AnimationEndListener listener) {
        this.listener = listener;
    }

    /**
     * Direction 1 left, 2 right, 3 up, 4 down.
     */
    public void slideOut(View view, long duration, long delay, int direction) {
        String property = direction <= 2 ? "translationX" : "translationY";
        float distance = direction <= 2 ? view.getWidth() : view.getHeight();
        // Odd directions go negative: direction 3 on a view 1920 px tall moves it to translationY
        // -1920, fully above its place.
        run(view, duration, delay, PropertyValuesHolder.ofFloat(property, direction % 2 == 1 ? -distance : distance));
    }

    public void scaleOut(View view) {
        run(view, defaultDuration, 0, PropertyValuesHolder.ofFloat("scaleX", 0f),
                PropertyValuesHolder.ofFloat("scaleY", 0f));
    }

    public void fadeOut(View view) {
        run(view, defaultDuration, 0, PropertyValuesHolder.ofFloat("alpha", 0f));
    }

    public void rotateOut(View view, long duration, long delay) {
        run(view, duration, delay, PropertyValuesHolder.ofFloat("rotation", 180f),
                PropertyValuesHolder.ofFloat("alpha", 0f));
    }

    /**
     * Axis 0 turns the view about its vertical axis, 1 about its horizontal one.
     */
    public void flipOut(View view, int axis) {
        // Stops at 90 degrees, edge-on, where the view no longer shows.
        run(view, defaultDuration, 0, PropertyValuesHolder.ofFloat(axis == 0 ? "rotationY" : "rotationX", 90f));
    }

    /** Lifts the view up while it fades. */
    public void animateOut(View view, long duration, long delay) {
        // A view 1000 px tall ends 500 px higher and fully transparent.
        run(view, duration, delay, PropertyValuesHolder.ofFloat("translationY", -view.getHeight() / 2f),
                PropertyValuesHolder.ofFloat("alpha", 0f));
    }

    private void run(View view, long duration, long delay, PropertyValuesHolder... values) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, values);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelled animations also end here. The listener is cleared after it fires, so
                // only the first animation to end reports, and the listener must be set again
                // before the next exit animation.
                if (listener != null) {
                    listener.onAnimationEnd();
                    listener = null;
                }
            }
        });
        animator.start();
    }
}
