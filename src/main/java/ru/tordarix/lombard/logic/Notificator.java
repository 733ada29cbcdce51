/*
 * Builds and posts Android notifications for tickets and pawnshop messages. The public ticket and
 * lombard methods wrap an Intent for TicketActivity or SplashActivity in a PendingIntent. They
 * pass it to the five-argument sendNotification, which adds the channel from resources, the
 * default sound and the tap action. The private overloads post big-text notifications without a
 * channel or tap action. Posting with an id that is already shown replaces that notification.
 */
package ru.tordarix.lombard.logic;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import ru.tordarix.lombard.R;
import ru.tordarix.lombard.activities.SplashActivity;
import ru.tordarix.lombard.activities.TicketActivity;
import ru.tordarix.lombard.data.Ticket;

public class Notificator {

    /**
     * Fixed ids: each notification posted with one of these replaces the previous one that used
     * it.
     */
    private static final int DEFAULT_NOTIFICATION_ID = 999;
    private static final int LOMBARD_NOTIFICATION_ID = 998;

    /**
     * Posts under the default id, so each call replaces the last notification shown with it.
     */
    private static void sendNotification(Context con, String title, String message, PendingIntent intent) {
        sendNotification(con, title, message, DEFAULT_NOTIFICATION_ID, intent);
    }

    /**
     * Uses the builder without a channel id and sets a big-text style so a long message can
     * expand.
     */
    private static void sendNotification(Context con, String title, String message, int id) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(con)
                .setSmallIcon(R.mipmap.ic_notification_small)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        NotificationManager mNotificationManager =
                (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());
    }

    private static void sendNotification(Context con, String title, String message) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(con)
                .setSmallIcon(R.mipmap.ic_notification_small)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(DEFAULT_NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Auto-cancel removes the notification once the user taps it and the content intent fires.
     */
    public static void sendNotification(Context con, String title, String message, int id, PendingIntent intent) {

        String channelId = con.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(con, channelId)
                        .setSmallIcon(R.mipmap.ic_notification_small)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(intent);

        NotificationManager notificationManager =
                (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * The id serves as both notification id and request code, so each distinct id gets its own
     * PendingIntent; with FLAG_UPDATE_CURRENT a repeated id refreshes the stored ticket extra.
     */
    public static void sendTicketNotification(Context con, Ticket ticket, String message, int id) {
        String title = ticket.getLombard().getName();
        Intent intent = new Intent(con, TicketActivity.class);
        intent.putExtra("ticket", ticket);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                con,
                id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        sendNotification(con, title, message, id, pendingIntent);
    }

    /**
     * Every call shares request code and id 998, so a new lombard notification replaces the old
     * one and updates its extras. Every double quote is removed from lombardId, and lombardId must
     * not be null.
     */
    public static void sendLombardNotification(Context con, String lombardId, String title, String message) {
        Intent intent = new Intent(con, SplashActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("text", message);
        intent.putExtra("lombard", lombardId.replaceAll("\"", ""));
        // SINGLE_TOP hands the intent to a SplashActivity already at the top of the task instead
        // of starting another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                con,
                LOMBARD_NOTIFICATION_ID,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        sendNotification(con, title, message, LOMBARD_NOTIFICATION_ID, pendingIntent);
    }

    /**
     * The caller's request code keeps a separate PendingIntent per code, but the notification id
     * stays 998, so the next lombard message still replaces the visible one.
     */
    public static void sendLombardNotification(Context con, String lombardId, String title, String message, int requestCode) {
        Intent intent = new Intent(con, SplashActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("text", message);
        intent.putExtra("lombard", lombardId.replaceAll("\"", ""));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                con,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        sendNotification(con, title, message, LOMBARD_NOTIFICATION_ID, pendingIntent);
    }
}
