/*
 * Builds a plain-text share message for a property offer or a property request by joining labelled
 * fields from the model object with newlines. Each method picks one of two field sets from a type
 * string, appends a map link only when a latitude is present, and always ends with the fixed app
 * share link. Both methods are static and read the model's fields without changing them.
 */
package com.lorbelix.a3qarat.Utils;

import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Datas.RequestClass;

import java.util.HashMap;

public class getSharedText {
    public static String getSharedOffer(OfferClass oc){
        String offer_type = oc.offer_type;
        String offer_3qar_type = oc.offer_3qar_type;
        String offer_location = oc.offer_location;
        String latitude = oc.latitude;
        String longitude = oc.longitude;
        String user_name = oc.user_name;
        String user_phone = oc.user_phone;
        String offer_discription = oc.offer_discription;


        String share;
        String type;
        // A null offer_type throws a NullPointerException here. Only an exact match with this
        // literal takes the sell branch; every other value, including unexpected ones, falls
        // through to the rent fields.
        if(offer_type.equals("بيع")){
            String offer_sell_distance_unit = oc.offer_sell_distance_unit;
            String price = oc.offer_sell_price;
            String coin = oc.offer_sell_coin;
            String space_num = oc.offer_sell_qasab;
            String distance = oc.offer_sell_distance;
            type = offer_3qar_type+" للبيع";
            share = type+"\n"+"السعر:  "+price+" "+coin+"\n"+"المساحة:  " +distance+" "+offer_sell_distance_unit
                    +"\n"+"الموقع : "+offer_location+"\n"+
                    "تفاصيل إضافية: "+offer_discription+"\n"+"اسم المعلن: "+user_name+"\n"+
                    "رقم المعلن: "+user_phone+"\n";

        }else{
            String offer_rent_price = oc.offer_rent_price;
            String offer_rent_distance = oc.offer_rent_distance;
            String offer_rent_distance_unit = oc.offer_rent_distance_unit;
            String offer_rent_coin = oc.offer_rent_coin;
            String offer_rent_type = oc.offer_rent_type;
            // The rent heading is built from the property type, then offer_type with a prefix in
            // front of it, then offer_rent_type after a dash.
            type = offer_3qar_type+" لل"+offer_type+" - "+offer_rent_type;
            share=type+"\n"+"السعر:  "+offer_rent_price+" "+offer_rent_coin+"\n"+"المساحة:  " +offer_rent_distance+" "+offer_rent_distance_unit
                    +"\n"+"الموقع : "+offer_location+"\n"+
                    "تفاصيل إضافية: "+offer_discription+"\n"+"اسم المعلن: "+user_name+"\n"+
                    "رقم المعلن: "+user_phone+"\n";
        }


        // A latitude that is null, or that contains the text "null" anywhere, skips the map link;
        // longitude is not checked. For latitude "24.7" and longitude "46.6" the link ends with
        // q=24.7,46.6.
        if(latitude!=null && !latitude.contains("null")){
            share =share+"\n"+"موقع على الخريطة: "+"\n" +"http://maps.google.com?q="+latitude+","+longitude;
        }


        // The blank line separates the share link from the message body.
        String share_link ="\n\n"+"http://share.example/app";
        return share + share_link;

    }


    public static String getSharedRequest(RequestClass rc){
        String request_type  = rc.request_type;
        String request_3qar_type  = rc.aqar_type;
        String aqar_discription  = rc.aqar_discription;
        String user_name  = rc.user_name;
        String user_phone  = rc.user_phone;
        String latitude = rc.latitude;
        String longitude = rc.longitude;

        // Copying into a local HashMap means putAll throws if location_selected is null. The later
        // map.values() prints as a bracketed list such as "[a, b]", in no guaranteed order.
        HashMap<String,String> map  = new HashMap<>();
        map.putAll(rc.location_selected);

        String share;
        String type;

        // As with the offer method, any request_type other than this literal selects the rent
        // fields.
        if(request_type.equals("طلب شراء")){
            String budget  = rc.buy_coin;
            String price_low  = rc.buy_lowest_price;
            String price_high  = rc.buy_highest_price;

            type = "مطلوب "+request_3qar_type+" للشراء";
            share = type+"\n"+"السعر: "+"من  "+price_low+"إلى "+price_high+" "+budget
                    +"\n"+"الموقع المطلوب: "+map.values()+"\n"+" تفاصيل إضافية: "+"\n"+aqar_discription+"\n" +
                    "اسم المعلن: "+user_name+"\n"+"رقم المعلن: "+user_phone+"\n";

        }else{

            String budget  = rc.rent_coin;
            String price_low  = rc.rent_lowest_price;
            String price_high  = rc.rent_highest_price;
            String rent_type = rc.rent_type;

            type = "مطلوب "+request_3qar_type+" للتأجير "+"ال"+rent_type;
            share = type+"\n"+"السعر: "+"من  "+price_low+"إلى "+price_high+" "+budget
                    +"\n"+"الموقع المطلوب: "+map.values()+"\n"+" تفاصيل إضافية: "+"\n"+aqar_discription+"\n" +
                    "اسم المعلن: "+user_name+"\n"+"رقم المعلن: "+user_phone+"\n";

        }

        if(latitude!=null && !latitude.contains("null")){
            share =share+"\n"+"موقع على الخريطة: "+"\n" +"http://maps.google.com?q="+latitude+","+longitude;
        }

        String share_link ="\n\n"+"http://share.example/app";
        return share + share_link;
    }



}
