/*
 * Publishes an offer or request notification record by writing a three-entry map (ID, Title, Body)
 * with setValue to the path DBPaths returns for that kind. The two methods differ only in that
 * path.
 */
package com.lorbelix.a3qarat.Helpers;

import com.lorbelix.a3qarat.Datas.DBPaths;

import java.util.HashMap;

public class NotificationHelper {


    public static void SendOfrNotification(String id,String title,String body)
    {
        HashMap<String,String>map=new HashMap<>();
        map.put("ID",id);
        map.put("Title",title);
        map.put("Body",body);
        DBPaths.getOffersNotificationPath().setValue(map);
    }
    public static void sendReqNotification(String id,String title,String body)
    {
        HashMap<String,String>map=new HashMap<>();
        map.put("ID",id);
        map.put("Title",title);
        map.put("Body",body);
        DBPaths.getRequestsNotificationPath().setValue(map);
    }
}
