/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open
 * Main2Activity, and saves each refreshed registration token to shared preferences.
 * onMessageReceived keeps the message's data pairs in a field and chooses between a chat path and
 * a typed-content path, each handled by its own sendNotification overload. Both overloads build a
 * PendingIntent with request code 0, make sure the "Default" channel exists, and post under
 * notification ID 0, so a newer notification replaces the one already showing. The extras they
 * attach are the ones NotificationReceiveHelper reads.
 */
package com.lorbelix.a3qarat.Helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.lorbelix.NewFiles.Activities.ChatActivity;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Used only as the log tag for the token saved in onNewToken.
     */
    private static final String REG_TOKEN = "REG_TOKEN";


    /**
     * Data pairs of the message being handled; set first in onMessageReceived so the chat overload
     * of sendNotification can copy its "body" entry.
     */
    Map<String,String> data;
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        data =remoteMessage.getData();
        // getNotification() is null for data-only messages; their title and body come from the
        // data pairs of the same names.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification != null ? notification.getTitle() : data.get("title");
        String message = notification != null ? notification.getBody() : data.get("body");
        Log.d(" tag", "onMessageReceived: Received"+title+"  "+message);
        // A body containing this literal always takes the chat path, even when its notification is
        // skipped below. Any other body, or no body, falls through to the "Type" check, and a
        // message that matches neither posts nothing.
        if (message!=null&&message.contains("رسالة")) {
            // Skips the notification when ChatActivity.chatUserID equals the sender's
            // from_user_id, and lets every sender through when chatUserID is null. With no
            // from_user_id pair, nothing is posted.
            if (ChatActivity.chatUserID == null || !ChatActivity.chatUserID.equals(data.get("from_user_id")))
                if (data.containsKey("from_user_id")) {
                    Log.d(" tag", "onMessageReceived: Received2" + "    ");
                    sendNotification(title, message, data.get("from_user_id"));
                }
        }
        else if(data.containsKey("Type"))
        {
            // Every data pair becomes a string extra, so keys such as ID and Type reach the opened
            // activity unchanged; data {Type: offer, ID: 42} arrives as those two extras.
            Bundle bundle=new Bundle();
            for (Map.Entry<String, String> k: data.entrySet()
                 ) {
                bundle.putString(k.getKey(),k.getValue());
            }
            sendNotification(title, message,bundle);


        }

    }
    /**
     * Chat notification: the intent carries from_user_id and, when the data has one, the raw body,
     * which NotificationReceiveHelper.CheckOld uses to choose between userMa3red and ChatActivity.
     */
    private void sendNotification(String title, String messageBody,String from_user_id) {
         Intent intent = new Intent(this, Main2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         if(from_user_id!=null) {
             intent.putExtra("from_user_id", from_user_id);
             if (data.containsKey("body")) {
                 intent.putExtra("body", data.get("body"));
             }
         }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The request code and target are the same on every call, so FLAG_UPDATE_CURRENT reuses
        // one PendingIntent and overwrites its extras with this intent's; only the latest
        // message's extras are delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String channelId = "Default";
        createNotificationChannel(channelId);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this,channelId/* ID of notification channel */)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // ID 0 is shared with the other overload, so posting replaces whichever notification this
        // service showed last.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        Log.d(" tag", "sendNotification: ");
    }

    /**
     * Typed-content notification: the intent's extras are exactly the message's data pairs.
     */
    private void sendNotification(String title, String messageBody,Bundle bundle) {
        Intent intent = new Intent(this, Main2Activity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String channelId = "Default";
        createNotificationChannel(channelId);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this,channelId/* ID of notification channel */)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        String deviceToken =  FirebaseInstanceId.getInstance().getToken();

        // Saved under key FCM_TOKEN in the private preferences file of the same name; apply writes
        // in the background, and each later token overwrites it.
        SharedPreferences sharedPreferences=getApplicationContext().getSharedPreferences("FCM_TOKEN",MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putString("FCM_TOKEN",deviceToken);
        editor.apply();
        Log.d(REG_TOKEN,deviceToken);
    }
    private void createNotificationChannel(String channelId) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "name";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Runs before every post; registering an ID that already exists adds no second
            // channel, so the first registration's settings hold.
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription("description");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
