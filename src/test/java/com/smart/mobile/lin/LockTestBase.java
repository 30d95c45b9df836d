/*
 * Shared setup for the Robolectric tests, which run on the application with native graphics so
 * that bitmaps hold real pixels. openSettings starts the service once per test, and screenOff
 * sends the broadcast it reacts to. lockView then finds the lock screen among the windows. Touch
 * helpers dispatch MotionEvents on the paused main looper, and delays in the code under test pass
 * only when idleFor moves its clock on.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.smart.mobile.lin.activity.SetActivity;
import com.smart.mobile.lin.keypad.lock.screen.password.R;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.ui.RootView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * Starts the app as a user does: SetActivity starts the lock service, the screen goes off and the
 * lock screen shows in its window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LockTestBase {

    protected Application app;
    /**
     * Null at the start of each test, since JUnit builds a new instance for every test; screenOff
     * uses that to start the service only once.
     */
    protected KeyguardManagerService service;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Opens the settings from the launcher and runs the lock service that they start. */
    protected SetActivity openSettings() {
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The settings start the lock service, and its intent is taken so the service can be built
        // with it.
        Intent started = shadowOf(app).getNextStartedService();
        // Clears the activities started so far, so later checks see only what the lock starts.
        shadowOf(app).clearNextStartedActivities();
        service = Robolectric.buildService(KeyguardManagerService.class, started).create().startCommand(0, 1).get();
        // bindService calls for this component then connect to this running instance rather than a
        // new one.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KeyguardManagerService.class), service.onBind(started));
        return activity;
    }

    /** Turns the screen off and returns the lock screen that shows then. */
    protected RootView screenOff() {
        if (service == null) {
            openSettings();
        }
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the broadcast receivers, and the work they post, before the windows are searched.
        idle();
        return lockView();
    }

    /** The lock screen, found in the window that holds it, or null. */
    protected RootView lockView() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            // The lock screen is the first child of the view added to the window manager, so the
            // window's own view is root.getParent().
            if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof RootView) {
                return (RootView) ((ViewGroup) view).getChildAt(0);
            }
        }
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the looper clock on and runs the tasks that fall due; for example, idleFor(200)
        // lets a 200 ms delayed unlock run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends View> T find(View root, int id) {
        return root.findViewById(id);
    }

    protected static void pinPrefs(SharedPreferences prefs, String pin) {
        // The lock type is stored as the string "1", the form in which a list preference saves it.
        prefs.edit().putString("key_lock_type", "1").putString("key_pin", pin).commit();
    }

    /** A finger drag on the view, in its own coordinates, in ten steps. */
    protected static void drag(View view, float x1, float y1, float x2, float y2) {
        // All events share one down time, which marks them as one gesture, and the moves are 20 ms
        // of clock apart; a drag from 0 to 100 moves 10 pixels per step.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            idleFor(20);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** Swipes the lock screen's pager one page: toward page 0 (right) or page 2 (left). */
    protected static void swipe(RootView root, boolean towardPinPage) {
        View pager = find(root, R.id.viewpager);
        float y = pager.getHeight() / 4f;
        float w = pager.getWidth();
        if (towardPinPage) {
            // Moving the finger right, from 10% to 90% of the width, brings in the page on the
            // left, page 0.
            drag(root, w * 0.1f, y, w * 0.9f, y);
        } else {
            drag(root, w * 0.9f, y, w * 0.1f, y);
        }
        idleFor(1000);
        // The pager settles as it is drawn, and the window itself is not drawn here.
        if (!root.isAttachedToWindow()) {
            return;
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        root.draw(canvas);
        root.draw(canvas);
    }

    protected static final int[] PIN_KEYS = { R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3,
        R.id.pin_btn4, R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9 };

    protected static void press(RootView root, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' maps a digit character to its key; any other character indexes outside the
            // array.
            click(root, PIN_KEYS[c - '0']);
        }
    }

    /**
     * Checks that the PIN page shows with nothing launched yet, enters the PIN 1234, checks that
     * the lock is gone and returns what was launched.
     */
    protected Intent unlockWithPin(RootView root) {
        // Waits for the page change to finish; callers must have stored 1234 as the PIN.
        idleFor(1000);
        assertEquals(0, ((ViewPager) find(root, R.id.viewpager)).getCurrentItem());
        assertNull(shadowOf(app).peekNextStartedActivity());
        press(root, "1234");
        idleFor(200);
        assertNull(lockView());
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void click(View root, int id) {
        // Throws if the id is not under root; idle then runs the work that the click posted.
        find(root, id).performClick();
        idle();
    }
}
