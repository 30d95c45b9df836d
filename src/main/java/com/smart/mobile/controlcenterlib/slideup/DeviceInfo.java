/*
 * Holds the device's SDK level, read once when this class first loads.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.os.Build;

public final class DeviceInfo {

    /** The SDK level the app runs on. */
    public static final int sdkInt = Build.VERSION.SDK_INT;

    private DeviceInfo() {
    }
}
