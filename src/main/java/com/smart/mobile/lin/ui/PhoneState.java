/*
 * Reads the call state from TelephonyManager on each call; SetActivity asks for the phone-state
 * permission that this read relies on.
 */
package com.smart.mobile.lin.ui;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class PhoneState {

    private PhoneState() {
    }

    /**
     * True when no call is ringing or going on.
     */
    public static boolean isIdle(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState()
                == TelephonyManager.CALL_STATE_IDLE;
    }
}
