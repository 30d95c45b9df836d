/*
 * Checks that the lock screen lists status-bar notifications and opens them. Each test builds real
 * StatusBarNotification objects, hands them to a NotificationService that is connected before each
 * test and disconnected after it, then shows the lock RootView by turning the screen off. The rows
 * of the msgView list are read back through their child views. A tap on a row removes the lock and
 * starts the notification's content intent, and the tests identify that intent by its action
 * string. With a PIN set, a swiped row opens only after the PIN is entered.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.mobile.lin.keypad.lock.screen.password.R;
import com.smart.mobile.lin.notification.NotificationService;
import com.smart.mobile.lin.ui.RootView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

public class NotificationTest extends LockTestBase {

    /**
     * Every built notification gets this same post time, so the expected time text on a row can be
     * worked out from this one value.
     */
    private static final long POSTED = 1_700_000_000_000L;

    private NotificationService listener;

    @Before
    public void connectListener() {
        // The channel "c" is created first, so the notifications built below with channel id "c"
        // refer to a channel that exists.
        app.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_DEFAULT));
        // The connection callback is called directly after the service is set up, and @After
        // mirrors it with the disconnect callback.
        listener = Robolectric.setupService(NotificationService.class);
        listener.onListenerConnected();
    }

    @After
    public void disconnectListener() {
        listener.onListenerDisconnected();
    }

    private StatusBarNotification notification(int id, String title, String text, String action) {
        // The notification id doubles as the PendingIntent request code, so each id gets its own
        // content intent; the action string is how a test later recognises which one was started.
        PendingIntent open = PendingIntent.getActivity(app, id, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
        Notification n = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText(text).setContentIntent(open).build();
        // The tag is null and the post time is always POSTED, so two notifications with the same
        // id and package have the same key.
        return new StatusBarNotification(app.getPackageName(), app.getPackageName(), id, null, Process.myUid(), 0, n,
                Process.myUserHandle(), null, POSTED);
    }

    private static View row(RootView root, int position) {
        ListView list = find(root, R.id.msgView);
        // ListView only keeps child views for visible rows, so the adapter position becomes a
        // child index by subtracting the first visible position; a row that is off screen yields
        // null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void lockScreenListsActiveAndPostedNotificationsAndTapOpensOne() {
        // The notification is active before the screen turns off, so the lock screen must find it
        // when it is shown and not through a post callback.
        shadowOf(listener).addActiveNotification(notification(1, "Mail", "Hello", "open.mail"));
        RootView root = screenOff();
        idle();
        View first = row(root, 0);
        assertEquals("Mail", text(first, R.id.msg_title));
        assertEquals("Hello", text(first, R.id.msg_subTitle));
        // The expected time uses the device's time format, so the check holds whether the clock is
        // set to 12 or 24 hours.
        assertEquals(DateFormat.getTimeFormat(app).format(new Date(POSTED)), text(first, R.id.msg_time));
        assertNotNull(((ImageView) first.findViewById(R.id.msg_icon)).getDrawable());

        listener.onNotificationPosted(notification(2, "Chat", "Hi", "open.chat"));
        idle();
        assertEquals("Chat", text(row(root, 1), R.id.msg_title));
        // Posting id 1 again must update row 0 in place: the count stays at 2 and only the
        // subtitle changes.
        listener.onNotificationPosted(notification(1, "Mail", "Hello again", "open.mail"));
        idle();
        assertEquals(2, ((ListView) find(root, R.id.msgView)).getCount());
        assertEquals("Hello again", text(row(root, 0), R.id.msg_subTitle));

        ListView list = find(root, R.id.msgView);
        // Position 1 is the "Chat" row, so the started activity must carry "open.chat" and the
        // lock view must already be gone.
        list.performItemClick(row(root, 1), 1, 1);
        idle();
        assertNull(lockView());
        assertEquals("open.chat", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void withPinASwipedNotificationOpensAfterTheRightPin() {
        pinPrefs(prefs(), "1234");
        shadowOf(listener).addActiveNotification(notification(1, "Mail", "Hello", "open.mail"));
        RootView root = screenOff();
        idle();
        ListView list = find(root, R.id.msgView);
        View first = row(root, 0);
        // The y value is the middle of the first row in root coordinates: the list's top, plus the
        // row's top inside the list, plus half the row's height.
        float y = list.getTop() + first.getTop() + first.getHeight() / 2f;
        // The drag runs from 90% to 10% of the list width along that row, which is a right-to-left
        // swipe.
        drag(root, list.getWidth() * 0.9f, y, list.getWidth() * 0.1f, y);
        // The swipe alone opens nothing while a PIN is set; the "open.mail" intent is expected
        // only from the unlock done by unlockWithPin.
        assertEquals("open.mail", unlockWithPin(root).getAction());
    }
}
