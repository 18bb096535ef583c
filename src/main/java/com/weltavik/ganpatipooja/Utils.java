/*
 * Builds and posts a status-bar notification with the launcher icon and a fixed title and text,
 * whose tap opens MainActivity.
 */
package com.weltavik.ganpatipooja;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

public class Utils {

    public static void generateNotification(Context context) {
        NotificationCompat.Builder mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("HANUMAN CHALISA")
                .setContentText("LISTEN HANUMAN CHALISA");
        Intent notifyIntent = new Intent(context, MainActivity.class);
        // Tapping opens MainActivity in a new task and clears the old one; FLAG_UPDATE_CURRENT
        // keeps one PendingIntent and refreshes its extras.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(notifyPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is fixed, so each call replaces the previous notification rather than adding
        // another.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
