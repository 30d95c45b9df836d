/*
 * A ringer-mode button that keeps one mode in a field, changes the system ringer on each tap and
 * reports every mode to its listener.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The ringer button: a tap moves the ringer from ring to vibrate to silent and round again.
 */
public class ThreeStateButton extends ImageButton {

    public interface OnRingerModeChangeListener {
        void onRingerModeChanged(int mode);
    }

    private int mode = AudioManager.RINGER_MODE_NORMAL;
    private OnRingerModeChangeListener listener;

    public ThreeStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRingerModeChangeListener(OnRingerModeChangeListener listener) {
        this.listener = listener;
    }

    public void setState(int mode) {
        // Only records the mode and notifies the listener, even when the mode is unchanged. It
        // does not touch the system ringer, so it can mirror a mode read elsewhere without setting
        // that mode again.
        this.mode = mode;
        if (listener != null) {
            listener.onRingerModeChanged(mode);
        }
    }

    @Override
    public boolean performClick() {
        int next;
        switch (mode) {
            case AudioManager.RINGER_MODE_NORMAL:
                next = AudioManager.RINGER_MODE_VIBRATE;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                next = AudioManager.RINGER_MODE_SILENT;
                break;
            // Silent and any unrecognised mode both go back to normal.
            default:
                next = AudioManager.RINGER_MODE_NORMAL;
                break;
        }
        ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(next);
        // The ringer is set before the listener hears the new mode, and the click listener runs
        // last.
        setState(next);
        return super.performClick();
    }
}
