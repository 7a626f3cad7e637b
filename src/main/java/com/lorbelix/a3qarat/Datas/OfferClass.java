/*
 * Holds one property offer in public fields, passed between screens as a Serializable intent extra
 * and shown by OffersAdapter. The three field-setting constructors fill different subsets: one
 * sets sell and rent prices, images and building attributes, one sets rent details with contact,
 * coordinates and additionalData, and one sets the same for sale. Fields a constructor leaves out
 * keep Java defaults (null, 0, false), except Type, which starts as "REGULAR".
 */
package com.lorbelix.a3qarat.Datas;

import java.io.Serializable;
import java.util.HashMap;

public class OfferClass implements Serializable  {

    public String offer_sell_distance_unit;
    public String offer_sell_coin;
    public String offer_sell_qasab;
    public String offer_sell_distance;
    public String offer_sell_price;
    public String offer_rent_price;
    public String offer_rent_distance;
    public String offer_rent_distance_unit;
    public String offer_rent_coin;
    public String offer_rent_type;
    /**
     * Set only by the full constructor; the rent and sell constructors set bitmaps_uri instead.
     */
    public HashMap<String, String> images;

    public String offer_type;
    public String offer_3qar_type;
    public String offer_location;
    public String offer_id;
    /**
     * view_offer in OffersAdapter tests this against the signed-in uid to pick the activity, so it
     * must be non-null there.
     */
    public String uid;
    public String user_name;
    public String date;
    public String building_type;
    public String ground_own;
    public String usage;
    public String building_level;
    public String layers_count;
    public String departments_count;
    public String rooms_count;
    public String markets_count;
    public String ground_state;
    public String layer_num;
    public String baths_count;
    public String street_width;
    public String aqar_old;
    public String hosh;
    public String park;
    public String khazzan;
    public String balkoneh;
    public String foreground_width;
    public String foreground;
    public String wells_count;
    public String trees_count;
    /**
     * Set by the full constructor; the rent and sell constructors set offer_discription instead.
     */
    public String dicription;
    /**
     * Compared with Date.getTime() in OffersAdapter, so it is read as milliseconds since the
     * epoch; with the default 0 an offer never gets the special layout.
     */
    public long HLUntil;

    /**
     * Values are Object, so each must be serializable too, or writing the offer as a Serializable
     * extra throws.
     */
    public HashMap<String, Object> additionalData;
    public String latitude;
    public String longitude;

    public String offer_discription;
    public String UnitPrice;
    public String user_phone;
    public String date_additional;
    public HashMap<String, String> bitmaps_uri;
    /**
     * No constructor sets it; OffersAdapter treats only "SPECIAL" differently.
     */
    public String Type = "REGULAR";
    public String normal_image_s;
    public String thumb_image_S;
    public HashMap<String, String> thumb_image;
    public boolean checked;
    public String meter_price;
    /**
     * Object-typed and set by no constructor; like additionalData values, a non-serializable value
     * here breaks serialization of the whole offer.
     */
    public Object Number;


    /**
     * Leaves every field at its default; Type is still "REGULAR" because field initializers run
     * before any constructor body.
     */
    public OfferClass() {
        //empty constructor
    }

    /**
     * Takes 41 values, mostly Strings, so arguments swapped in position still compile and land in
     * the wrong fields. It leaves user_phone, date_additional, offer_discription, latitude,
     * longitude, additionalData and bitmaps_uri null, and stores its thumb_images parameter in
     * thumb_image.
     */
    public OfferClass(String offer_sell_distance_unit, String offer_sell_coin, String offer_sell_qasab, String offer_sell_distance, String offer_sell_price,
                      String offer_rent_price, String offer_rent_distance, String offer_rent_distance_unit, String offer_rent_coin, String offer_rent_type, HashMap<String, String> images,
                      HashMap<String, String> thumb_images, String offer_type, String offer_3qar_type, String offer_location, String offer_id, String uid,
                      String user_name, String date, String building_type, String ground_own, String usage, String building_level, String layers_count,
                      String departments_count, String rooms_count, String markets_count, String ground_state, String layer_num, String baths_count,
                      String street_width, String aqar_old, String hosh, String park, String khazzan, String balkoneh, String foreground_width,
                      String foreground, String wells_count, String trees_count, String dicription) {

        this.offer_sell_distance_unit = offer_sell_distance_unit;
        this.offer_sell_coin = offer_sell_coin;
        this.offer_sell_qasab = offer_sell_qasab;
        this.offer_sell_distance = offer_sell_distance;
        this.offer_sell_price = offer_sell_price;

        this.offer_rent_price = offer_rent_price;
        this.offer_rent_distance = offer_rent_distance;
        this.offer_rent_distance_unit = offer_rent_distance_unit;
        this.offer_rent_coin = offer_rent_coin;
        this.offer_rent_type = offer_rent_type;

        this.images = images;
        this.thumb_image = thumb_images;

        this.offer_type = offer_type;
        this.offer_3qar_type = offer_3qar_type;
        this.offer_location = offer_location;
        this.offer_id = offer_id;
        this.uid = uid;
        this.user_name = user_name;
        this.date = date;

        this.building_type = building_type;
        this.ground_own = ground_own;
        this.usage = usage;
        this.building_level = building_level;
        this.layers_count = layers_count;
        this.departments_count = departments_count;
        this.rooms_count = rooms_count;
        this.markets_count = markets_count;
        this.ground_state = ground_state;
        this.layer_num = layer_num;
        this.baths_count = baths_count;
        this.street_width = street_width;
        this.aqar_old = aqar_old;
        this.hosh = hosh;
        this.park = park;
        this.khazzan = khazzan;
        this.balkoneh = balkoneh;
        this.foreground_width = foreground_width;
        this.foreground = foreground;
        this.wells_count = wells_count;
        this.trees_count = trees_count;
        this.dicription = dicription;
    }


    /**
     * Rent constructor with 19 parameters; the sell fields stay null, and it is the only
     * constructor that sets date_additional.
     */
    public OfferClass(String offer_rent_price, String offer_rent_distance, String offer_rent_distance_unit, String offer_rent_coin, String offer_rent_type,
                      HashMap<String, String> bitmaps_uri, String offer_type, String offer_3qar_type, String offer_location, String offer_discription, String offer_id,
                      String uid, String user_name, String user_phone, String date, String date_additional, HashMap<String,
            Object> additionalData, String latitude, String longitude) {
        this.date_additional = date_additional;
        this.offer_rent_price = offer_rent_price;
        this.offer_rent_distance = offer_rent_distance;
        this.offer_rent_distance_unit = offer_rent_distance_unit;
        this.offer_rent_coin = offer_rent_coin;
        this.offer_rent_type = offer_rent_type;

        this.bitmaps_uri = bitmaps_uri;

        this.offer_type = offer_type;
        this.offer_3qar_type = offer_3qar_type;
        this.offer_location = offer_location;
        this.offer_id = offer_id;
        this.uid = uid;
        this.user_name = user_name;
        this.user_phone = user_phone;
        this.date = date;

        this.additionalData = additionalData;
        this.latitude = latitude;
        this.longitude = longitude;
        this.offer_discription = offer_discription;

    }
    /**
     * Sell constructor with 18 parameters: it matches the rent one except for the missing
     * date_additional and the meaning of the first five Strings, so a call with 18 arguments puts
     * those five into the sell fields and one with 19 into the rent fields. Rent fields and
     * date_additional stay null.
     */
    public OfferClass(String offer_sell_distance_unit, String offer_sell_coin, String offer_sell_qasab, String offer_sell_distance, String offer_sell_price,
                      HashMap<String, String> bitmaps_uri, String offer_type, String offer_3qar_type, String offer_location, String offer_discription,
                      String offer_id, String uid, String user_name, String user_phone, String date ,HashMap<String, Object> additionalData, String latitude, String longitude) {
        this.offer_sell_distance_unit = offer_sell_distance_unit;
        this.offer_sell_coin = offer_sell_coin;
        this.offer_sell_qasab = offer_sell_qasab;
        this.offer_sell_distance = offer_sell_distance;
        this.offer_sell_price = offer_sell_price;
        this.bitmaps_uri = bitmaps_uri;

        this.offer_type = offer_type;
        this.offer_3qar_type = offer_3qar_type;
        this.offer_location = offer_location;
        this.offer_id = offer_id;
        this.uid = uid;
        this.user_name = user_name;
        this.user_phone = user_phone;
        this.date = date;

        this.additionalData = additionalData;
        this.latitude = latitude;
        this.longitude = longitude;
        this.offer_discription = offer_discription;


    }

}
