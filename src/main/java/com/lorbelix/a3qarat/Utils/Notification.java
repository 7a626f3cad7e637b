/*
 * Builds a low-importance progress notification on channel 11, set to the given percentage, posts
 * it with id 1 from a new thread, and returns the builder. The manager and builder live in static
 * fields, so each call replaces them. Because the id stays the same, calling again with a new incr
 * updates the one notification instead of adding another.
 */
package com.lorbelix.a3qarat.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lorbelix.a3qarat.R;

public class Notification {
    private  static NotificationManager mNotifyManager;
    private static NotificationCompat.Builder mBuilder;

    /**
     * incr is the progress out of 100; for example, 40 shows the bar 40 percent full.
     */
    public static NotificationCompat.Builder ShowNotification(Context context,int incr)
    {
        //Create an object of NotificationCompat.Builder for Notifacation
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only on a channel that was created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotifyManager.createNotificationChannel(new NotificationChannel("11", "رفع الإعلان", NotificationManager.IMPORTANCE_LOW));
        // The channel id given here must match the channel created above, or the notification is
        // not shown from Android 8 on.
        mBuilder = new NotificationCompat.Builder(context, "11");
        mBuilder.setContentTitle("رفع الإعلان")
                .setContentText("جاري رفع البيانات")
                .setSmallIcon(R.drawable.icon);

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                            // Sets the progress indicator out of 100
                         mBuilder.setProgress(100, incr, false);
                         // The fixed id 1 means each post replaces the previous notification
                         // rather than stacking a new one.
                         mNotifyManager.notify(1, mBuilder.build());
                    }
                }
        ).start();
        // The returned builder is the same static instance that the posting thread uses.
        return mBuilder;
    }


}
