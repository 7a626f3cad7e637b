/*
 * Shared string keys for the app; in the code shown, Settings names its preferences file with
 * SHARED, and ChatActivity builds database paths from USERS and compares the signed-in id against
 * NO_UID.
 */
package com.lorbelix;

public interface Constants {

    String CURRENCIES = "Currencies";
    String YER = "YER";
    String SAR = "SAR";
    String USD = "USD";


    String ID = "ID";
    String AD_IMAGE = "AdImage";

    String FROM_NOTIFICATIONS = "FromNotifications";
    String SHARED = "Shared";
    String TYPE  = "Type";

    String NEW_REQUESTS_TOPIC = "NewRequests";
    String NEW_OFFERS_TOPIC = "NewOffers";
    String NOTIFY_ME = "NOTIFY_ME";

    String OFFERS = "offers";
    String OFFER = "offer";
    String REQUESTS = "requests";
    String REQUEST = "request";

    String IMG_URL = "img_url";
    String AD_URL = "ad_url";

    String REGULAR = "REGULAR";
    String SPECIAL = "SPECIAL";

    String NOTIFICATIONS_ITEMS = "NotificationsItems";

    String EDIT = "edit";

    /**
     * Placeholder id that means no user is signed in; ChatActivity leaves the chat when the
     * current id equals it.
     */
    String NO_UID = "NO_UID";

    String USERS = "users";
    String USER = "user";



}
