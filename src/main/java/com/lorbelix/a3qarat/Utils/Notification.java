package com.lorbelix.a3qarat.Utils;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.lorbelix.a3qarat.R;

public class Notification {
    private  static NotificationManager mNotifyManager;
    private static NotificationCompat.Builder mBuilder;

    /**
     * Posts or updates notification 1 with progress incr out of 100 on channel "11".
     */
    public static NotificationCompat.Builder ShowNotification(Context context,int incr)
    {
        //Create an object of NotificationCompat.Builder for Notifacation
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context, "11");
        mBuilder.setContentTitle("رفع الإعلان")
                .setContentText("جاري رفع البيانات")
                .setSmallIcon(R.drawable.icon);

        // The builder and manager are static, so overlapping calls share and overwrite them.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                            // Sets the progress indicator out of 100
                         mBuilder.setProgress(100, incr, false);
                         mNotifyManager.notify(1, mBuilder.build());
                    }
                }
        ).start();
        return mBuilder;
    }


}
