package com.apps.ondemand.common.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.ui.SplashActivity;

/**
 * Posts notifications on the channel "apps.tradesman.worker", which SocketService creates.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    /**
     * A tap opens the given intent, or the app from its splash screen when it is null.
     */
    public static void showNotification(Context context, Intent intent, String title, String message) {
        if (intent == null)
            intent = new Intent(context, SplashActivity.class);
        notify(context, (int) System.currentTimeMillis(), intent, title, message);
    }

    /**
     * One notification per job; the tap intent carries the job id, the event name and its data
     * under the same extras as the socket broadcast ("job_id", "Type", "data").
     */
    public static void showJobNotification(Context context, String jobId, String eventName, String title,
                                           String message, String data) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("job_id", jobId);
        intent.putExtra("Type", eventName);
        intent.putExtra("data", data);
        notify(context, String.valueOf(jobId).hashCode(), intent, title, message);
    }

    /**
     * Sends the broadcast when one is given, otherwise shows the job notification instead.
     */
    public static void broadcastOrNotify(Context context, Intent broadcast, String title, String message, String jobId) {
        if (broadcast != null)
            context.sendBroadcast(broadcast);
        else
            showJobNotification(context, jobId, null, title, message, null);
    }

    private static void notify(Context context, int id, Intent intent, String title, String message) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "apps.tradesman.worker")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
