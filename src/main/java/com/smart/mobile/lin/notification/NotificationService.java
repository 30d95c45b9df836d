/*
 * Bridges the system notification listener to one in-app listener. The system's connect and
 * disconnect calls set and clear a static instance. Other code fetches that instance, sets a
 * listener on it and asks it to load the current notifications. Replayed and newly posted
 * notifications both go through the same conversion into a NotificationInfo. Nothing is stored, so
 * notifications are dropped while no listener is set.
 */
package com.smart.mobile.lin.notification;

import android.app.Notification;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * The app's notification listener: hands each notification to the lock screen.
 */
public class NotificationService extends NotificationListenerService {

    private static NotificationService instance;

    /**
     * Bound to the looper of the thread that creates the service, which is the main thread.
     */
    private final Handler handler = new Handler();
    private NotificationListener listener;

    /**
     * The running service, or null while the system has not connected it.
     */
    public static NotificationService getInstance() {
        return instance;
    }

    @Override
    public void onListenerConnected() {
        instance = this;
    }

    @Override
    public void onListenerDisconnected() {
        instance = null;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    public void setListener(NotificationListener listener) {
        this.listener = listener;
    }

    /**
     * Hands the notifications already active to the listener. Posted, so that a listener set right
     * after this call still gets them.
     */
    public void loadNotifications() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                StatusBarNotification[] active = getActiveNotifications();
                if (active != null) {
                    for (StatusBarNotification sbn : active) {
                        // Replays go through the same path as new posts, so calling this twice
                        // delivers each active notification twice.
                        onNotificationPosted(sbn);
                    }
                }
            }
        });
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (listener != null) {
            listener.onNotificationReceived(toInfo(sbn));
        }
    }

    private NotificationInfo toInfo(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        NotificationInfo info = new NotificationInfo();
        info.key = sbn.getKey();
        info.id = sbn.getId();
        try {
            // If the icon fails to load, the icon stays null and the other fields are still
            // filled.
            info.icon = notification.getSmallIcon().loadDrawable(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        // A missing title or text stays null rather than becoming an empty string.
        info.title = title == null ? null : title.toString();
        info.text = text == null ? null : text.toString();
        // Formatted in the user's 12 or 24 hour time style.
        info.time = DateFormat.getTimeFormat(this).format(new Date(sbn.getPostTime()));
        info.pendingIntent = notification.contentIntent;
        return info;
    }
}
