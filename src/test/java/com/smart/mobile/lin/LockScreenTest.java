package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.smart.mobile.lin.keypad.lock.screen.password.R;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.text.libView;
import com.smart.mobile.lin.ui.RootView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LockScreenTest extends LockTestBase {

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
        assertEquals(-text.getTextSize() * 3, shimmerX(text), 0.5f);
        // Screen on: it sweeps on across the text.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(text.getWidth(), shimmerX(text), 0.5f);
    }

    @Test
    public void lockScreenBindsTheServiceWhichDisablesTheKeyguard() {
        KeyguardManagerService bound = Robolectric.setupService(KeyguardManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KeyguardManagerService.class), bound.onBind(null));
        KeyguardManager.KeyguardLock lock = app.getSystemService(KeyguardManager.class).newKeyguardLock("test");
        assertTrue(shadowOf(lock).isEnabled());
        WindowManager wm = app.getSystemService(WindowManager.class);
        View root = LayoutInflater.from(app).inflate(R.layout.lock_screen, null);
        wm.addView(root, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        idle();
        assertFalse(shadowOf(lock).isEnabled());
        wm.removeView(root);
        idle();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
