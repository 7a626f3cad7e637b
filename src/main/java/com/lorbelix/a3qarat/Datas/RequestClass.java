/*
 * Holds one property request in public fields and implements Serializable. The buy constructor
 * fills buy_coin and the buy price range, the rent constructor fills rent_type, rent_coin and the
 * rent price range; the other side's fields stay null in each.
 */
package com.lorbelix.a3qarat.Datas;

import java.io.Serializable;
import java.util.HashMap;

public class RequestClass implements Serializable {

    /**
     * Set by neither constructor, unlike request_id.
     */
    public String ID;
    public String request_type;
    public String aqar_type;
    /**
     * Keys and values are Strings, and HashMap is serializable, so the map serializes along with
     * the request.
     */
    public HashMap<String, String> location_selected;
    public String aqar_discription;
    public String user_name;
    public String date;
    public String user_phone;
    public String uid;
    public String request_id;
    public String buy_coin;
    public String buy_lowest_price;
    public String buy_highest_price;
    public String rent_type;
    public String rent_coin;
    public String rent_lowest_price;
    public String rent_highest_price;
    public String latitude;
    public String longitude;
    /**
     * Object-typed and set by no constructor; its value must be serializable for the whole request
     * to serialize.
     */
    public Object Number;


    public RequestClass() {}

    /**
     * Buy constructor with 14 parameters: the overload is chosen by argument count, so 14
     * arguments select this one and 15 select the rent one, which adds rent_type before the coin.
     */
    public RequestClass(String request_type, String aqar_type, HashMap<String, String> location_selected, String aqar_discription, String user_name, String user_phone, String uid, String date, String request_id, String buy_coin, String buy_lowest_price, String buy_highest_price , String latitude, String longitude) {
        this.request_type = request_type;
        this.aqar_type = aqar_type;
        this.location_selected = location_selected;
        this.aqar_discription = aqar_discription;
        this.uid = uid;
        this.date = date;
        this.request_id = request_id;
        
        this.user_name = user_name;
        this.user_phone = user_phone;

        this.buy_coin = buy_coin;
        this.buy_lowest_price = buy_lowest_price;
        this.buy_highest_price = buy_highest_price;

        this.latitude = latitude;
        this.longitude = longitude;
    }

    public RequestClass(String request_type, String aqar_type, HashMap<String, String> location_selected, String aqar_discription, String user_name, String user_phone, String uid, String date, String request_id, String rent_type, String rent_coin, String rent_lowest_price, String rent_highest_price , String latitude, String longitude) {
        this.request_type = request_type;
        this.aqar_type = aqar_type;
        this.location_selected = location_selected;
        this.aqar_discription = aqar_discription;
        this.user_name = user_name;
        this.user_phone = user_phone;
        this.uid = uid;
        this.date = date;
        this.request_id = request_id;
    
        this.rent_type = rent_type;
        this.rent_coin = rent_coin;
        this.rent_lowest_price = rent_lowest_price;
        this.rent_highest_price = rent_highest_price;

        this.latitude = latitude;
        this.longitude = longitude;
    }
}
