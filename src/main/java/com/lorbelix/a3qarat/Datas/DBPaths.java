/*
 * Builds Firebase Realtime Database references from the root of the default instance: Currencies,
 * offers, requests, and NotificationsItems with its offers and requests children. Each call
 * returns a fresh reference and keeps no state.
 */
package com.lorbelix.a3qarat.Datas;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class DBPaths {
    public static FirebaseDatabase getFD() {
        return FirebaseDatabase.getInstance();
    }

    public static DatabaseReference getReference(){
        return getFD().getReference();
    }
    public static DatabaseReference getCurrenciesDB(){
        return  getReference().child("Currencies");
    }
    public static DatabaseReference getNotificationItemsPath(){
        return  getReference().child("NotificationsItems");
    }
    /**
     * Nested under getNotificationItemsPath, so it resolves to NotificationsItems/offers.
     */
    public static DatabaseReference getOffersNotificationPath(){
        return  getNotificationItemsPath().child("offers");
    }
    public static DatabaseReference getRequestsNotificationPath(){
        return  getNotificationItemsPath().child("requests");
    }
    public static DatabaseReference getOffersPath(){
        return  getReference().child("offers");
    }
    public static DatabaseReference getRequestsPath(){
        return  getReference().child("requests");
    }
}
