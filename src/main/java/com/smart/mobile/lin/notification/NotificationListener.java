/*
 * Callback through which NotificationService delivers each converted notification.
 */
package com.smart.mobile.lin.notification;

public interface NotificationListener {
    void onNotificationReceived(NotificationInfo notificationInfo);
}
