/*
 * Shared string constants for the lock screen's UI.
 */
package com.smart.mobile.lin.ui;

public final class Constants {

    /** Opens the emergency dialer. */
    public static final String FAC_ACTION = "com.android.phone.EmergencyDialer.DIAL";

    private Constants() {
    }
}
