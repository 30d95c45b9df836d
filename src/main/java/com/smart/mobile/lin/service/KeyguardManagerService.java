/*
 * Replaces the system keyguard with an app window. Starting the service disables the keyguard once
 * and registers for screen-off events. Each screen-off inflates the lock layout into a new
 * full-screen overlay window, unless one is already shown. The lock view gets this service as its
 * Unlocker, through which it can remove the window, hide it or set its brightness. Destroying the
 * service unregisters the receiver, restores the keyguard and removes any window.
 */
package com.smart.mobile.lin.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.smart.mobile.lin.keypad.lock.screen.password.R;
import com.smart.mobile.lin.ui.RootView;
import com.smart.mobile.lin.unlock.Unlocker;

/**
 * The lock service: in place of the system keyguard it shows the lock screen in a full-screen
 * window each time the screen goes off.
 */
public class KeyguardManagerService extends Service implements Unlocker {

    /**
     * Lets a client in the same process bind to the service and call it directly.
     */
    public class LocalBinder extends Binder {
        public KeyguardManagerService getService() {
            return KeyguardManagerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A window that is already up is kept, so repeated screen-off events never stack
            // windows.
            if (lockWindow == null) {
                showLock();
            }
        }
    };
    private KeyguardManager.KeyguardLock keyguardLock;
    private WindowManager.LayoutParams lockParams;
    /** The window's root; it holds the lock layout, so that the layout's own animations run. */
    private FrameLayout lockWindow;
    private View lockView;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        start();
        // Sticky, so the system restarts the service after killing it, and start runs again.
        return START_STICKY;
    }

    /**
     * Disables the system keyguard and listens for the screen going off; later calls do nothing.
     */
    public void start() {
        // keyguardLock also serves as the started flag; onDestroy relies on it to know that the
        // receiver was registered.
        if (keyguardLock == null) {
            keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("keypad");
            keyguardLock.disableKeyguard();
            registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    private void showLock() {
        lockWindow = new FrameLayout(this);
        // Inflated against the window root so that its XML layout params resolve, but attached by
        // hand on the next line.
        lockView = LayoutInflater.from(this).inflate(R.layout.lock_screen, lockWindow, false);
        lockWindow.addView(lockView);
        lockParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        // Adding an overlay window needs the draw-over-apps grant that SetActivity sends the user
        // to give.
        windowManager().addView(lockWindow, lockParams);
        ((RootView) lockView).setUnlocker(this);
    }

    @Override
    public void unlock() {
        // With no window shown this does nothing, so repeated unlock calls have no further effect.
        if (lockWindow != null) {
            windowManager().removeView(lockWindow);
            lockWindow = null;
            lockView = null;
        }
    }

    @Override
    public View getLockView() {
        return lockView;
    }

    @Override
    public void setLockVisibility(int visibility) {
        if (lockWindow != null) {
            lockWindow.setVisibility(visibility);
        }
    }

    @Override
    public void setBrightness(int brightness) {
        if (lockWindow != null) {
            // Maps the 0..255 system scale to the window's 0..1 scale, e.g. 128 becomes about 0.5.
            // With no window shown the value is dropped.
            lockParams.screenBrightness = brightness / 255f;
            windowManager().updateViewLayout(lockWindow, lockParams);
        }
    }

    @Override
    public void onDestroy() {
        if (keyguardLock != null) {
            unregisterReceiver(screenOffReceiver);
            keyguardLock.reenableKeyguard();
        }
        // Runs last so that any window still up is removed as well.
        unlock();
        super.onDestroy();
    }
}
