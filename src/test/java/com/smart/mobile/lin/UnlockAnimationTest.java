/*
 * Runs through each unlock animation choice from 1 to 10, set through the settings screen. For
 * each choice it shows the lock and moves the view pager to item 0 to start the unlock. It then
 * checks that the lock view is still attached until the main looper has run. Once the lock is
 * removed, the root's final transform must match the expected end state for that choice.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.preference.ListPreference;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.smart.mobile.lin.activity.SetActivity;
import com.smart.mobile.lin.keypad.lock.screen.password.R;
import com.smart.mobile.lin.ui.RootView;

import org.junit.Test;

public class UnlockAnimationTest extends LockTestBase {

    private static float[] placement(View v) {
        // The values come in the same order as each row of the expected table: translation X and
        // Y, scale X and Y, alpha, then rotation, rotation Y and rotation X.
        return new float[] { v.getTranslationX(), v.getTranslationY(), v.getScaleX(), v.getScaleY(), v.getAlpha(),
            v.getRotation(), v.getRotationY(), v.getRotationX() };
    }

    @Test
    public void eachChosenAnimationTakesTheLockOutAndOnlyThenRemovesIt() {
        SetActivity settings = openSettings();
        for (int choice = 1; choice <= 10; choice++) {
            ((ListPreference) settings.findPreference("key_unlock_anim")).setValue(String.valueOf(choice));
            RootView root = screenOff();
            float w = root.getWidth();
            float h = root.getHeight();
            // Rows are indexed by choice, and index 0 is null and never used. The width and height
            // are read after screenOff, so rows use the laid-out size; for example, choice 2 ends
            // one full width to the right, and choice 10 ends half a height up with alpha 0.
            float[][] out = { null,
                { -w, 0, 1, 1, 1, 0, 0, 0 }, { w, 0, 1, 1, 1, 0, 0, 0 }, { 0, -h, 1, 1, 1, 0, 0, 0 },
                { 0, h, 1, 1, 1, 0, 0, 0 }, { 0, 0, 0, 0, 1, 0, 0, 0 }, { 0, 0, 1, 1, 0, 0, 0, 0 },
                { 0, 0, 1, 1, 0, 180, 0, 0 }, { 0, 0, 1, 1, 1, 0, 90, 0 }, { 0, 0, 1, 1, 1, 0, 0, 90 },
                { 0, -h / 2, 1, 1, 0, 0, 0, 0 } };
            ((ViewPager) find(root, R.id.viewpager)).setCurrentItem(0);
            // Right after the page change the lock is still attached, because it must be removed
            // only once the animation has run to its end during idle.
            assertNotNull(lockView());
            idle();
            assertNull(lockView());
            assertArrayEquals("animation " + choice, out[choice], placement(root), 0.01f);
        }
    }
}
