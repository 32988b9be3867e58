/*
 * Checks what NotificationUtil.sendNotification posts, read back through Robolectric's shadow
 * NotificationManager: channel, title, text, ticker, auto-cancel flag and the kind of content
 * intent. Calls that pass a fixed notify id replace one another, which lets only() insist on a
 * single notification. One test uses the overload without an id to show that it does not replace.
 */
package com.galravan.apm.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager manager = shadowOf(nm);

    /**
     * Fails unless exactly one notification is posted, then returns it; callers keep the count at
     * one by reusing a notify id.
     */
    private Notification only() {
        List<Notification> all = manager.getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Checks the fields every post shares: the fixed channel id, the given title, text and ticker,
     * and FLAG_AUTO_CANCEL set alongside any other flags.
     */
    private void assertPosted(Notification notification, String text) {
        assertEquals("radar.notification.id", notification.getChannelId());
        assertEquals("title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("ticker", notification.tickerText.toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void eachIntentTypePostsItsKindOfContentIntent() {
        // Each IntentType name must equal the word derived below, so a constant other than
        // Activity, Broadcast or Service fails as "none". Notify id 7 makes every pass replace the
        // previous post.
        for (NotificationUtil.IntentType type : NotificationUtil.IntentType.values()) {
            NotificationUtil.sendNotification(context, new Intent("apm"), type, type.name(), "title", "ticker", 7);
            Notification notification = only();
            assertPosted(notification, type.name());
            ShadowPendingIntent pi = shadowOf(notification.contentIntent);
            assertEquals(type.name(), pi.isActivityIntent() ? "Activity" : pi.isBroadcastIntent() ? "Broadcast"
                    : pi.isServiceIntent() ? "Service" : "none");
            assertTrue(pi.isImmutable());
        }
        // A prebuilt PendingIntent goes through the other overload as the content intent itself;
        // id 7 again replaces the last post from the loop.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("own"), 0);
        NotificationUtil.sendNotification(context, pi, "given", "title", "ticker", 7);
        assertPosted(only(), "given");
        assertEquals(pi, only().contentIntent);
        assertEquals("radar.notification.id", manager.getNotificationChannels().get(0).getId());
    }

    @Test
    public void apiTwentySixPostsOnTheChannel() {
        int sdk = Build.VERSION.SDK_INT;
        // The finally block restores the real SDK_INT, so no later test runs at the faked level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
        try {
            NotificationUtil.sendNotification(context, new Intent(), NotificationUtil.IntentType.Activity, "o", "title", "ticker", 1);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertPosted(only(), "o");
    }

    @Test
    public void onlyTheSameNotifyIdReplaces() {
        // Two calls without an id leave two notifications, so this overload gave them distinct
        // ids. cancelAll clears both before the id-3 pair, where "d" replaces "c".
        NotificationUtil.sendNotification(context, new Intent(), NotificationUtil.IntentType.Broadcast, "a", "title", "ticker");
        NotificationUtil.sendNotification(context, new Intent(), NotificationUtil.IntentType.Broadcast, "b", "title", "ticker");
        assertEquals(2, manager.getAllNotifications().size());
        nm.cancelAll();
        NotificationUtil.sendNotification(context, new Intent(), NotificationUtil.IntentType.Broadcast, "c", "title", "ticker", 3);
        NotificationUtil.sendNotification(context, new Intent(), NotificationUtil.IntentType.Broadcast, "d", "title", "ticker", 3);
        assertPosted(only(), "d");
    }
}
