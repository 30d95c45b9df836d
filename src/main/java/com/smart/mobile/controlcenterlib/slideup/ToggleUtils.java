/*
 * Thin static wrappers over system services and system settings: Wi-Fi goes through WifiManager,
 * Bluetooth through the default adapter, auto-rotate and brightness through Settings.System, and
 * the ringer through AudioManager. Each call looks the service up again, and the class keeps no
 * state.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Reads and sets the system state behind the control-centre buttons.
 */
public final class ToggleUtils {

    private ToggleUtils() {
    }

    private static WifiManager wifi(Context context) {
        // Looked up from the application context, which Android expects for WifiManager so that
        // the manager does not hold on to an activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        return wifi(context).isWifiEnabled();
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        wifi(context).setWifiEnabled(enabled);
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter and reports Bluetooth as off.
        return adapter != null && adapter.isEnabled();
    }

    public static void setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the request is dropped.
        if (adapter != null) {
            if (enabled) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        }
    }

    public static boolean isAutoRotateEnabled(Context context) {
        // A missing setting reads as 0, which means off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static void setAutoRotateEnabled(Context context, boolean enabled) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    public static int getRingerMode(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    public static int getBrightness(Context context) {
        // Brightness is on the 0..255 scale, and an unset value reads as 255.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }
}
