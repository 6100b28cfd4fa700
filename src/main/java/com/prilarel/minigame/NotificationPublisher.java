/*
 * Posts a notification carried inside the broadcast intent: the Notification parcelable under
 * notificationKey is shown with the id under notificationIdKey, which is 0 when that extra is
 * absent. Posting again with the same id replaces the earlier notification instead of adding a
 * second one.
 */
package com.prilarel.minigame;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.log.Logger;

public class NotificationPublisher extends BroadcastReceiver {
    public static String notificationIdKey = "notification-id";
    public static String notificationKey = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("receive notification publish alarm...");
        NotificationManager
                notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(notificationKey);
        int notificationId = intent.getIntExtra(notificationIdKey, 0);
        notificationManager.notify(notificationId, notification);
    }


}
