/*
 * Checks the main lock-screen flows through the test base. These cover how the lock looks after
 * screen off, the service binding that turns off the keyguard, and the three-page pager with and
 * without a PIN. They also cover PIN entry and deletion, six-digit and shuffled keypads, the
 * emergency button, and PINs set through the settings screen. PIN tests first store the lock type
 * and PIN, then swipe to page 0, where the keypad is. An unlock is read as the lock view leaving
 * the window.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Matrix;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.mobile.lin.activity.SetActivity;
import com.smart.mobile.lin.keypad.lock.screen.password.R;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.text.libView;
import com.smart.mobile.lin.ui.Constants;
import com.smart.mobile.lin.ui.RootView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class LockScreenTest extends LockTestBase {

    /**
     * Reads the horizontal translation of the text paint's shader, which is where the shimmer band
     * sits right now.
     */
    private static float shimmerX(libView view) {
        Matrix m = new Matrix();
        view.getPaint().getShader().getLocalMatrix(m);
        float[] v = new float[9];
        m.getValues(v);
        return v[Matrix.MTRANS_X];
    }

    @Test
    public void lockScreenShowsOnScreenOffWithWallpaperBlurAndShimmer() {
        RootView root = screenOff();
        assertNotNull(root);
        // Page 1 is the middle page, so a swipe either way is possible from the start.
        assertEquals(1, ((ViewPager) find(root, R.id.viewpager)).getCurrentItem());
        assertNotNull(find(root, R.id.bg).getBackground());
        assertNotNull(find(root, R.id.bg2).getBackground());
        assertEquals(0f, find(root, R.id.bg2).getAlpha(), 0f);
        libView text = find(root, R.id.libView);
        assertEquals("> slide to unlock", text.getText().toString());

        // Screen on then off at once: the band starts over and halts there.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The band is expected to rest three text sizes to the left of the text, for example at
        // -60 for a 20-pixel text size.
        assertEquals(-text.getTextSize() * 3, shimmerX(text), 0.5f);
        // Screen on: it sweeps on across the text.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // After the sweep, the band sits at the text's right edge.
        assertEquals(text.getWidth(), shimmerX(text), 0.5f);
    }

    @Test
    public void lockScreenBindsTheServiceWhichDisablesTheKeyguard() {
        // This test binds its own service instead of using openSettings, and registers that
        // service's binder for bindService.
        KeyguardManagerService bound = Robolectric.setupService(KeyguardManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KeyguardManagerService.class), bound.onBind(null));
        KeyguardManager.KeyguardLock lock = app.getSystemService(KeyguardManager.class).newKeyguardLock("test");
        // The keyguard lock starts enabled, so the later false shows that the binding took effect.
        assertTrue(shadowOf(lock).isEnabled());
        WindowManager wm = app.getSystemService(WindowManager.class);
        View root = LayoutInflater.from(app).inflate(R.layout.lock_screen, null);
        // Attaching the layout as an overlay window is expected to bind the service and turn off
        // the keyguard; removing it is expected to unbind one connection.
        wm.addView(root, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        idle();
        assertFalse(shadowOf(lock).isEnabled());
        wm.removeView(root);
        idle();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    private static int imageRes(ImageView view) {
        // The resource id the view's drawable was created from, which tells normal and pressed PIN
        // indicators apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withoutPinSwipingToPageZeroUnlocksAndPageTwoBouncesBack() {
        RootView root = screenOff();
        ViewPager pager = find(root, R.id.viewpager);
        // Swiping toward page 2 is expected to land back on page 1 with the lock still shown.
        swipe(root, false);
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(lockView());
        // Back on page 1, the panel's blur follows its slide again.
        drag(root, root.getWidth() / 2f, root.getHeight() - 8, root.getWidth() / 2f, 200);
        assertTrue(find(root, R.id.bg2).getAlpha() > 0f);
        swipe(root, true);
        assertNull(lockView());
    }

    @Test
    public void rightPinUnlocksAfter200ms() {
        pinPrefs(prefs(), "1234");
        RootView root = screenOff();
        swipe(root, true);
        assertEquals(0, ((ViewPager) find(root, R.id.viewpager)).getCurrentItem());
        // A tap on the bare corner of the plain keypad enters no digit.
        drag(find(root, R.id.password), 10, 10, 10, 10);
        assertEquals(R.drawable.pin_normal, imageRes(find(root, R.id.pin_1)));
        press(root, "123");
        assertEquals(R.drawable.pin_press, imageRes(find(root, R.id.pin_3)));
        assertEquals(R.drawable.pin_normal, imageRes(find(root, R.id.pin_4)));
        click(root, R.id.pin_btn4);
        assertNotNull(lockView());
        // The unlock is delayed: the lock is still there right after the fourth digit and gone
        // once 200 ms of clock have passed.
        idleFor(200);
        assertNull(lockView());
    }

    @Test
    public void wrongPinShakesAndClearsAndTheLockStays() {
        pinPrefs(prefs(), "1234");
        RootView root = screenOff();
        swipe(root, true);
        // The indicators clear when the shake ends.
        press(root, "5678");
        // One second of clock is taken to be enough for the shake to finish.
        idleFor(1000);
        for (int id : new int[] { R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4 }) {
            assertEquals(R.drawable.pin_normal, imageRes(find(root, id)));
        }
        assertEquals("Cancel", ((TextView) find(root, R.id.cancel)).getText().toString());
        assertNotNull(lockView());
    }

    @Test
    public void cancelDeletesADigitThenGoesBackToPageOne() {
        pinPrefs(prefs(), "1234");
        RootView root = screenOff();
        swipe(root, true);
        press(root, "12");
        // The first cancel removes the second digit, and the next removes the first while the PIN
        // page stays. The third, with nothing left, returns to page 1.
        click(root, R.id.cancel);
        assertEquals(R.drawable.pin_normal, imageRes(find(root, R.id.pin_2)));
        click(root, R.id.cancel);
        assertEquals(0, ((ViewPager) find(root, R.id.viewpager)).getCurrentItem());
        click(root, R.id.cancel);
        assertEquals(1, ((ViewPager) find(root, R.id.viewpager)).getCurrentItem());
        // After the deletes, the full right PIN still unlocks.
        swipe(root, true);
        press(root, "1234");
        idleFor(200);
        assertNull(lockView());
    }

    @Test
    public void sixDigitPinGetsTwoMoreIndicatorsAndNeedsAllSix() {
        pinPrefs(prefs(), "123456");
        RootView root = screenOff();
        // The stored PIN's length sets the number of indicators: six here.
        assertEquals(6, ((ViewGroup) find(root, R.id.pin_indicate)).getChildCount());
        swipe(root, true);
        press(root, "1234");
        idleFor(200);
        // Four right digits of a six-digit PIN do not unlock, even after the 200 ms delay.
        assertNotNull(lockView());
        press(root, "56");
        idleFor(200);
        assertNull(lockView());
    }

    @Test
    public void shuffledKeypadEntersTheDigitOnTheKeyLabel() {
        pinPrefs(prefs(), "1234");
        prefs().edit().putBoolean("key_ramdom_psw", true).commit();
        RootView root = screenOff();
        swipe(root, true);
        List<String> labels = new ArrayList<>();
        for (int id : PIN_KEYS) {
            labels.add(((TextView) find(root, id)).getText().toString());
        }
        // The labels are expected to be a permutation of the ten digits.
        assertEquals(new HashSet<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")), new HashSet<>(labels));
        for (char c : "1234".toCharArray()) {
            // Clicks the button whose label is the digit, not the button at the digit's position.
            click(root, PIN_KEYS[labels.indexOf(String.valueOf(c))]);
        }
        idleFor(200);
        assertNull(lockView());
    }

    @Test
    public void emergencyButtonOpensTheDialerWhenIdleAndOnlyToastsInACall() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        pinPrefs(prefs(), "1234");
        prefs().edit().putBoolean("key_etf", true).commit();
        RootView root = screenOff();
        swipe(root, true);
        TextView fac = find(root, R.id.fac);
        assertEquals(View.VISIBLE, fac.getVisibility());
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        click(root, R.id.fac);
        // During a call, the button only shows the toast and the lock stays.
        assertEquals(app.getString(R.string.false_open_calculator_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(lockView());
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        click(root, R.id.fac);
        assertNull(lockView());
        // When the phone is idle, the button removes the lock and starts an activity with
        // Constants.FAC_ACTION.
        assertEquals(Constants.FAC_ACTION, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void pinAndLockTypeSetInSettingsAreTheOnesTheLockAsksFor() {
        // The settings are opened first so the values pass through their preference screens;
        // screenOff then reuses the service that openSettings started.
        SetActivity settings = openSettings();
        ((ListPreference) settings.findPreference("key_lock_type")).setValue("1");
        ((EditTextPreference) settings.findPreference("key_pin")).setText("2580");
        RootView root = screenOff();
        swipe(root, true);
        assertEquals(0, ((ViewPager) find(root, R.id.viewpager)).getCurrentItem());
        press(root, "2580");
        idleFor(200);
        assertNull(lockView());
    }
}
