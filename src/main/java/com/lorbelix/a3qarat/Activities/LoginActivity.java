package com.lorbelix.a3qarat.Activities;

import com.google.firebase.messaging.FirebaseMessaging;

public class LoginActivity {

    /**
     * Subscribes this device to an FCM topic. The task is not waited on; a failed subscription
     * is simply retried the next time Main2Activity starts.
     */
    public static void SubToTopics(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }
}
