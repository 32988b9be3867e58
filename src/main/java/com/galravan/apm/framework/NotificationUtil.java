/*
 * Posts a system notification that opens a given Intent when tapped. The two Intent-taking
 * overloads wrap the Intent in an activity, broadcast or service PendingIntent, then pass it to
 * the PendingIntent overload, which builds and posts the notification. Two static counters are
 * shared by every call: one gives each PendingIntent a new request code, and the other gives a new
 * notification id when the caller passes none. On Android O and above, the channel is registered
 * before each post.
 */
package com.galravan.apm.framework;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

public class NotificationUtil {

    /**
     * Used only when notifyId is null: successive such posts get ids 1, 2, 3 and so on, so they
     * stack instead of replacing each other.
     */
    private static int NOTIFY_ID = 1;
    /**
     * Each PendingIntent gets its own request code, so FLAG_CANCEL_CURRENT never cancels one that
     * an earlier notification still holds, even for an Intent with the same action and data.
     */
    private static int PI_REQUEST_CODE = 1;

    private static final String CHANNEL_ID = "radar.notification.id";

    public enum IntentType{
        Activity, Broadcast, Service;
    }

    public static void sendNotification(Context context, Intent intent, IntentType intentType, String contentText, String contentTitle, String ticker){
        sendNotification(context, intent, intentType, contentText, contentTitle, ticker, null);
    }

    public static void sendNotification(Context context, Intent intent, IntentType intentType, String contentText, String contentTitle, String ticker, Integer notifyId){
        PendingIntent pi = null;
        // A null intentType makes this switch throw a NullPointerException before anything is
        // posted.
        switch (intentType){
            case Activity:
                pi = PendingIntent.getActivity(context, PI_REQUEST_CODE ++,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
            case Broadcast:
                pi = PendingIntent.getBroadcast(context, PI_REQUEST_CODE ++,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
            case Service:
                pi = PendingIntent.getService(context, PI_REQUEST_CODE ++,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
        }
        sendNotification(context, pi, contentText, contentTitle, ticker, notifyId);
    }

    public static void sendNotification(Context context, PendingIntent pi, String contentText, String contentTitle, String ticker, Integer notifyId) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From O on, a notification must name a registered channel, so the channel is created with
        // that id before the builder is made; registering the same id again on later calls does
        // not create a second channel.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context);
        }else{
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Channel1",NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(context,CHANNEL_ID);
        }

        builder.setSmallIcon(R.drawable.cosmos_apm_icon)
                .setContentIntent(pi)
                .setContentText(contentText)
                .setContentTitle(contentTitle)
                .setTicker(ticker);

        Notification notification = builder.getNotification();
        // FLAG_AUTO_CANCEL makes the system remove the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Posting with an id that is already shown replaces that notification instead of adding
        // one.
        nm.notify(notifyId == null ? (NOTIFY_ID ++) : notifyId, notification);
    }

}
