/*
 * Lets the lock screen ask its host to remove it, show or hide its view, and set the screen
 * brightness.
 */
package com.smart.mobile.lin.unlock;

import android.view.View;

/**
 * What the lock screen asks of the part that shows it.
 */
public interface Unlocker {

    /** Removes the lock screen. */
    void unlock();

    View getLockView();

    void setLockVisibility(int visibility);

    /** 0 to 255. */
    void setBrightness(int brightness);
}
