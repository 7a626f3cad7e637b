/*
 * Covers push notifications both ways: the database records written when a request is published or
 * a chat message is sent, FCM messages turned into system notifications by
 * MyFirebaseMessagingService, the home screen opened with notification extras, topic subscriptions
 * at start, and storage of a new token. push builds a RemoteMessage, receive hands it to a new
 * service and returns the posted notification, and tap and home start Main2Activity with an
 * intent. topicStore and topicsSubscribedByStart watch the messaging library's preferences to see
 * which topics a start queues.
 */
package com.lorbelix.a3qarat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.lorbelix.NewFiles.Activities.ChatActivity;
import com.lorbelix.Settings;
import com.lorbelix.a3qarat.Activities.Main2Activity;
import com.lorbelix.a3qarat.Activities.add_new_request;
import com.lorbelix.a3qarat.Activities.offer_view;
import com.lorbelix.a3qarat.Activities.userMa3red;
import com.lorbelix.a3qarat.Activities.view_request;
import com.lorbelix.a3qarat.Helpers.ChatHelper;
import com.lorbelix.a3qarat.Helpers.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationsTest extends AppTestBase {

    /** A push as FCM hands it over: the notification block (title, body) and the data pairs. */
    static RemoteMessage push(String title, String body, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        // Data alternates keys and values, so it must have an even length.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        return new RemoteMessage(bundle);
    }

    /** Hands the push to the app's service; returns the notification it posted (or null). */
    static Notification receive(RemoteMessage message) {
        // A new service is built and created for each message, so nothing carries over between
        // calls.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 0, or null if none was posted.
        return shadowOf(manager).getNotification(0);
    }

    /** Opens the home screen with the intent behind the notification, as a tap does. */
    static Main2Activity tap(Notification notification) {
        // The PendingIntent's saved intent is the one a tap would deliver, and the home screen is
        // started with it directly.
        return start(Main2Activity.class, shadowOf(notification.contentIntent).getSavedIntent());
    }

    /** The home screen opened with these extras, as Android opens it from a tapped system notification. */
    static Main2Activity home(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return start(Main2Activity.class, intent);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The prefs in which the real firebase-messaging 20.1.5 queues topic operations (kept from its first use in the JVM). */
    static SharedPreferences topicStore() {
        try {
            Object o = FirebaseMessaging.getInstance();
            // Each pass follows the first field whose type is SharedPreferences or whose class
            // name starts with the given prefix, and stops once the object reached is a
            // SharedPreferences.
            while (!(o instanceof SharedPreferences))
                for (Field f : o.getClass().getDeclaredFields())
                    if (f.getType() == SharedPreferences.class || f.getType().getName().startsWith("com.google.firebase.messaging.zz")) {
                        f.setAccessible(true);
                        o = f.get(o);
                        break;
                    }
            return (SharedPreferences) o;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The topics that starting the home screen hands to the real firebase-messaging, seen as it
     * queues each one (synchronously, inside SubToTopics; offline the queued operations never
     * complete, and the library's own background sync may drop them later).
     */
    static List<String> topicsSubscribedByStart() {
        SharedPreferences store = topicStore();
        final List<String> topics = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener queued = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Only preference writes made while SubToTopics is on the call stack are counted,
                // which leaves out writes the library makes on its own.
                for (StackTraceElement e : Thread.currentThread().getStackTrace())
                    if (e.getMethodName().equals("SubToTopics")) {
                        String queue = prefs.getString(key, "");
                        // Keeps the text after the last ",S!" in the queue string, taken as the
                        // topic of the entry just added.
                        topics.add(queue.substring(queue.lastIndexOf(",S!") + 3));
                        return;
                    }
            }
        };
        // The listener is registered only while home runs, so only that start's subscriptions are
        // collected.
        store.registerOnSharedPreferenceChangeListener(queued);
        home();
        store.unregisterOnSharedPreferenceChangeListener(queued);
        return topics;
    }

    @Test
    public void publishingARequestAnnouncesItUnderNotificationsItems() {
        signIn("سالم", "771234567");
        add_new_request form = start(add_new_request.class, new Intent());
        // Each press of the publish button moves the form on a step, with the prices and the
        // description typed between presses. Every other field keeps the form's default, and those
        // defaults are where the expected title and body come from.
        click(form, R.id.add_new_request_btn);
        type(form, R.id.request_buy_lowest_price, "1000");
        type(form, R.id.request_buy_highest_price, "2000");
        click(form, R.id.add_new_request_btn);
        click(form, R.id.add_new_request_btn);
        type(form, R.id.request_3qar_discription_ET, "قريب من الشارع");
        click(form, R.id.add_new_request_btn);

        // The test database holds only this one request, so its first key is the new request's id.
        String id = readMap("requests").keySet().iterator().next();
        Map<String, Object> item = readMap("NotificationsItems/requests");
        assertEquals(id, item.get("ID"));
        assertEquals("طلب شراء عمارة، بيت", item.get("Title"));
        assertEquals("إب", item.get("Body"));
    }

    @Test
    public void aChatMessageNotifiesItsReceiver() {
        String me = signIn("سالم", "771234567");
        ChatHelper.sendMessage(RuntimeEnvironment.getApplication(), me, "u2", "مرحبا", new ChatHelper.sendMsgI() {
            @Override
            public void sendmessage(boolean sendMsg) {
            }
        });
        // Lets the message and notification writes finish before they are read.
        idle();
        Map<String, Object> all = readMap("notifications/u2");
        assertEquals(1, all.size());
        Map<?, ?> n = (Map<?, ?>) all.values().iterator().next();
        assertEquals("سالم", n.get("name"));
        assertEquals("لديك رسالة جديدة من ", n.get("body"));
        assertEquals(me, n.get("from_user_id"));
    }

    @Test
    public void anOfferPushRaisesANotificationWhoseTapOpensTheOffer() {
        Map<String, Object> o1 = HomeTest.offer("o1", "بيع", "صنعاء - حدة", "5000000", "يمني");
        o1.put("offer_discription", "قريبة من الشارع");
        put("offers/o1", o1);
        // The push carries Type offer and ID o1, the keys that make the service post a
        // notification.
        Notification notification = receive(push("عرض جديد", "أرض للبيع", "Type", "offer", "ID", "o1"));
        assertEquals("عرض جديد", shadowOf(notification).getContentTitle());
        assertEquals("أرض للبيع", shadowOf(notification).getContentText());

        offer_view offer = next(tap(notification), offer_view.class);
        // The label joins the stored Number 1001 with the offer's sale-of-land text.
        assertEquals("1001- أرض للبيع", text(offer, R.id.view_offer_aqar_type_TV));
    }

    @Test
    public void onlyChatMessagesAndTypedPushesRaiseANotification() {
        RemoteMessage chat = push("سالم", "لديك رسالة جديدة من ", "from_user_id", "u2", "body", "لديك رسالة جديدة من ");
        // While a chat with u2 is open, a chat push from u2 posts nothing; the static is reset in
        // finally so later tests are unaffected.
        ChatActivity.chatUserID = "u2";
        try {
            assertNull(receive(chat));
        } finally {
            ChatActivity.chatUserID = null;
        }
        // A push with neither the chat body nor a Type posts no notification.
        assertNull(receive(push("سالم", "لديك عرض جديد من ", "from_user_id", "u2")));

        // With no chat open, the same chat push now posts a notification whose tap opens the home
        // screen with from_user_id.
        Intent intent = shadowOf(receive(chat).contentIntent).getSavedIntent();
        assertEquals("u2", intent.getStringExtra("from_user_id"));
        assertEquals(Main2Activity.class.getName(), intent.getComponent().getClassName());
        Intent typed = shadowOf(receive(push("طلب جديد", "أرض", "Type", "request", "ID", "r1")).contentIntent).getSavedIntent();
        assertEquals("r1", typed.getStringExtra("ID"));
        assertEquals("request", typed.getStringExtra("Type"));
    }

    @Test
    public void aDataOnlyTypedPushRaisesItsNotification() {
        // Title and body arrive here as plain data keys, with no notification block.
        Bundle bundle = new Bundle();
        for (String[] kv : new String[][]{{"title", "طلب جديد"}, {"body", "أرض"}, {"Type", "request"}, {"ID", "r1"}})
            bundle.putString(kv[0], kv[1]);
        Notification notification = receive(new RemoteMessage(bundle));
        assertEquals("طلب جديد", shadowOf(notification).getContentTitle());
        assertEquals("r1", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("ID"));
    }

    @Test
    public void homeOpensWhatTheNotificationExtrasPointTo() {
        String me = signIn("سالم", "771234567");
        Map<String, Object> request = new HashMap<>();
        request.put("request_id", "r1");
        request.put("request_type", "طلب شراء");
        request.put("uid", "owner1");
        request.put("aqar_discription", "قريب من الشارع");
        request.put("location_selected", new HashMap<>(Collections.singletonMap("إب", "إب")));
        put("requests/r1", request);
        view_request req = next(home("ID", "r1", "Type", "request"), view_request.class);
        // The home screen forwards a request extra to view_request with the action
        // FromNotifications.
        assertEquals("FromNotifications", req.getIntent().getAction());
        assertEquals("قريب من الشارع", text(req, R.id.view_req_discription_TV));
        put("requests/r1/location_selected", null);
        // Once location_selected is removed, the row shows the bracketed placeholder text.
        assertEquals("[غير محدد]", text(next(home("ID", "r1", "Type", "request"), view_request.class), R.id.request_row_location_TV));
        // An id with no record makes view_request finish.
        assertTrue(next(home("ID", "r9", "Type", "request"), view_request.class).isFinishing());

        Intent showroom = shadowOf(home("body", "لديك عرض جديد من ", "from_user_id", "u2")).getNextStartedActivity();
        assertEquals(userMa3red.class.getName(), showroom.getComponent().getClassName());
        // This body opens the showroom with the signed-in user's uid, not the sender's.
        assertEquals(me, showroom.getStringExtra("uid"));
        // from_user_id alone opens the chat with that sender.
        Intent chat = shadowOf(home("from_user_id", "u2")).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("uid"));
        // With no extras, the home screen starts nothing.
        assertNull(shadowOf(home()).getNextStartedActivity());
    }

    @Test
    public void startSubscribesTheFourTopicsOnlyWhenNotifyMeIsOn() {
        // With NOTIFY_ME unset, a start queues four topics in this order.
        assertEquals(Arrays.asList("NewOffers", "NewRequests", "requests", "offers"), topicsSubscribedByStart());
        Settings.getEditor().putBoolean("NOTIFY_ME", false).commit();
        try {
            // The finally block removes the stored false so later starts subscribe again.
            assertEquals(Collections.emptyList(), topicsSubscribedByStart());
        } finally {
            Settings.getEditor().remove("NOTIFY_ME").commit();
        }
    }

    @Test
    public void aNewTokenIsKeptUnderFcmToken() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FCM_TOKEN", 0);
        prefs.edit().putString("FCM_TOKEN", "old").commit();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("new");
        // The stored value must equal FirebaseInstanceId's current token, not the "new" string
        // handed to onNewToken.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("FCM_TOKEN", null));
    }
}
