/*
 * A plain data holder that NotificationService fills from each StatusBarNotification and hands to
 * the lock screen.
 */
package com.smart.mobile.lin.notification;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

/**
 * One notification as the lock screen lists it.
 */
public class NotificationInfo {
    public String key;
    public int id;
    public Drawable icon;
    public String title;
    public String text;
    /** The post time, formatted for display. */
    public String time;
    /**
     * The notification's content intent, or null when it has none.
     */
    public PendingIntent pendingIntent;
}
