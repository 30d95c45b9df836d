/*
 * Drives the control-centre panel and the quick actions of a lock screen from screenOff using only
 * touches, clicks and broadcasts. It then checks the shadowed system services: wifi, bluetooth,
 * the rotation setting, ringer mode, brightness, volume, music broadcasts, camera flash, started
 * activities and the window's visibility during calls. Each test builds its own lock screen.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smart.mobile.controlcenterlib.slideup.SlideLayout;
import com.smart.mobile.controlcenterlib.slideup.ToggleImageButton;
import com.smart.mobile.lin.activity.SetActivity;
import com.smart.mobile.lin.keypad.lock.screen.password.R;
import com.smart.mobile.lin.ui.RootView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class ControlCentreTest extends LockTestBase {

    private static final String CALCULATOR = "com.example.calculator";

    private AudioManager audio() {
        return app.getSystemService(AudioManager.class);
    }

    /**
     * Registers an installed package with a MAIN/LAUNCHER activity, so a lookup of the launch
     * intent for CALCULATOR resolves; the calculator quick action is expected to start that
     * package.
     */
    private void installCalculator() {
        PackageInfo info = new PackageInfo();
        info.packageName = CALCULATOR;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = CALCULATOR;
        resolve.activityInfo.name = CALCULATOR + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(CALCULATOR), resolve);
    }

    /**
     * Starts at the centre of the camera view, using its window position as root coordinates,
     * which match while the root sits at the window's origin. Fraction is a share of the root
     * height: 0.5 on an 800-high root moves the finger 400 up.
     */
    private static void dragCamera(RootView root, float fraction) {
        View camera = find(root, R.id.camera);
        int[] at = new int[2];
        camera.getLocationInWindow(at);
        float x = at[0] + camera.getWidth() / 2f;
        float y = at[1] + camera.getHeight() / 2f;
        drag(root, x, y, x, y - root.getHeight() * fraction);
    }

    @Test
    public void panelOpensByDragClosesByTapAndItsControlsChangeTheSystem() {
        RootView root = screenOff();
        SlideLayout panel = find(root, R.id.sliding_layout);
        View blur = find(root, R.id.bg2);
        // Starting 8 pixels above the bottom edge and ending at y 40 pulls the panel fully open,
        // which is expected to raise the blur above half opacity and hide the camera shortcut.
        drag(root, root.getWidth() / 2f, root.getHeight() - 8, root.getWidth() / 2f, 40);
        assertEquals(1f, panel.getSlideOffset(), 0f);
        assertTrue(blur.getAlpha() > 0.5f);
        assertEquals(View.INVISIBLE, find(root, R.id.ctr_camera).getVisibility());
        // A drag that starts and ends on the same point acts as a tap; one near the top of the
        // opened panel closes it.
        drag(root, root.getWidth() / 2f, 30, root.getWidth() / 2f, 30);
        assertEquals(0f, panel.getSlideOffset(), 0f);
        assertEquals(0f, blur.getAlpha(), 0f);
        assertEquals(View.VISIBLE, find(root, R.id.ctr_camera).getVisibility());

        boolean wifi = app.getSystemService(WifiManager.class).isWifiEnabled();
        click(root, R.id.ctr_wifi);
        assertEquals(!wifi, app.getSystemService(WifiManager.class).isWifiEnabled());
        boolean bluetooth = BluetoothAdapter.getDefaultAdapter().isEnabled();
        click(root, R.id.ctr_bluetooth);
        assertEquals(!bluetooth, BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Assumes rotation starts off, so the first click sets the accelerometer setting to 1 and
        // the second sets it back to 0.
        click(root, R.id.ctr_orientation);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        click(root, R.id.ctr_orientation);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));

        ImageView ringer = find(root, R.id.ctr_mute);
        assertEquals(R.drawable.mode_ring, shadowOf(ringer.getDrawable()).getCreatedFromResId());
        // Each row holds the ringer mode and the icon expected after one more click: ring goes to
        // vibrate, then silent, then ring again.
        int[][] cycle = { { AudioManager.RINGER_MODE_VIBRATE, R.drawable.mode_vibrate },
            { AudioManager.RINGER_MODE_SILENT, R.drawable.mode_mute },
            { AudioManager.RINGER_MODE_NORMAL, R.drawable.mode_ring } };
        for (int[] step : cycle) {
            click(root, R.id.ctr_mute);
            assertEquals(step[0], audio().getRingerMode());
            assertEquals(step[1], shadowOf(ringer.getDrawable()).getCreatedFromResId());
        }

        ((SeekBar) find(root, R.id.ctr_slideup_brightness)).setProgress(51);
        // Running posted work lets the progress of 51 set above reach the window as 51 / 255 =
        // 0.2; the root's parent is the view that the window manager holds, and its layout params
        // carry the brightness.
        idle();
        assertEquals(0.2f, ((WindowManager.LayoutParams) ((View) root.getParent()).getLayoutParams()).screenBrightness, 0.001f);
        ((SeekBar) find(root, R.id.seekbar_volumn)).setProgress(3);
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void musicButtonsSendCommandsAndFollowThePlayer() {
        RootView root = screenOff();
        // Commands are matched by order: previous, then play while no music plays, then pause once
        // the shadow reports active music, then next.
        click(root, R.id.music_prev);
        click(root, R.id.music_play);
        shadowOf(audio()).setIsMusicActive(true);
        click(root, R.id.music_play);
        click(root, R.id.music_next);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        String[] commands = { "previous", "play", "pause", "next" };
        int found = 0;
        for (Intent intent : sent) {
            if ("com.android.music.musicservicecommand".equals(intent.getAction())) {
                assertEquals(commands[found++], intent.getStringExtra("command"));
            }
        }
        assertEquals(4, found);

        ToggleImageButton play = find(root, R.id.music_play);
        // After the button is forced off, three seconds of clock are expected to bring it back in
        // line with the player, which is still active.
        play.setChecked(false);
        idleFor(3000);
        assertTrue(play.isChecked());

        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Blue Song"));
        idle();
        assertEquals("Blue Song", ((TextView) find(root, R.id.music_name)).getText().toString());
    }

    @Test
    public void flashlightTurnsTheTorchOnAndOff() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        RootView root = screenOff();
        click(root, R.id.quick_flash);
        // flashCamera is a private field, read by reflection because the test has no other handle
        // to the camera.
        Camera camera = ReflectionHelpers.getField(root, "flashCamera");
        assertEquals("torch", camera.getParameters().getFlashMode());
        click(root, R.id.quick_flash);
        assertEquals("off", camera.getParameters().getFlashMode());
    }

    @Test
    public void quickActionsWithoutPinLaunchAndUnlock() {
        installCalculator();
        int[] buttons = { R.id.quick_calculator, R.id.quick_clock, R.id.quick_camera };
        for (int button : buttons) {
            // A fresh screenOff is needed for each button, because each launch removes the lock.
            click(screenOff(), button);
            assertNull(lockView());
        }
        // The last started comes first.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("android.intent.action.SET_ALARM", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(CALCULATOR, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void quickActionsWithPinLaunchOnlyAfterTheRightPin() {
        installCalculator();
        pinPrefs(prefs(), "1234");
        int[] buttons = { R.id.quick_calculator, R.id.quick_clock, R.id.quick_camera };
        String[] launched = { CALCULATOR, "android.intent.action.SET_ALARM", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA };
        for (int i = 0; i < buttons.length; i++) {
            int button = buttons[i];
            RootView root = screenOff();
            click(root, button);
            Intent intent = unlockWithPin(root);
            // The calculator intent is identified by its package, the clock and camera intents by
            // their action.
            assertEquals(launched[i], intent.getPackage() != null ? intent.getPackage() : intent.getAction());
        }
    }

    @Test
    public void cameraDragPastAThirdOpensTheCameraAndAShorterOneSpringsBack() {
        RootView root = screenOff();
        // A fifth of the height falls short of the threshold: the root is expected to scroll back
        // to 0 with nothing started.
        dragCamera(root, 0.2f);
        assertEquals(0, root.getScrollY());
        assertNotNull(lockView());
        assertNull(shadowOf(app).peekNextStartedActivity());
        dragCamera(root, 0.5f);
        assertNull(lockView());
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraDragWithPinShowsThePinPageAndOpensTheCameraAfterIt() {
        pinPrefs(prefs(), "1234");
        RootView root = screenOff();
        // With a PIN set, the drag only moves to the PIN page; unlockWithPin checks that nothing
        // started before the PIN, then returns the camera intent.
        dragCamera(root, 0.5f);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, unlockWithPin(root).getAction());

        // In compact mode the settings open instead.
        prefs().edit().putBoolean("key_compact_mode", true).commit();
        dragCamera(screenOff(), 0.5f);
        assertEquals(SetActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The lock also stays on screen while the settings open.
        assertNotNull(lockView());
    }

    @Test
    public void callHidesTheLockAndIdleShowsIt() {
        // Granted before screenOff, so the lock screen is created with the permission in place.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RootView root = screenOff();
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        int[] states = { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE,
            TelephonyManager.CALL_STATE_OFFHOOK };
        int[] visibility = { View.GONE, View.VISIBLE, View.GONE };
        for (int i = 0; i < states.length; i++) {
            shadowOf(phone).setCallState(states[i]);
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            idle();
            // Each state is announced with the phone-state broadcast, and idle runs its receiver
            // before the window's visibility is read.
            assertEquals(visibility[i], ((View) root.getParent()).getVisibility());
        }
    }
}
