/*
 * Builds the fixed Arabic string lists used as choices: deal type, area units, property type,
 * currency, payment period, region, facade and per-region districts. One static method, lists(),
 * fills most of the shared static fields at once. The facade list and the district lists are built
 * on demand by their own methods instead. The fields stay null until lists() has run, so callers
 * must invoke it before reading them.
 */
package com.lorbelix.a3qarat.Datas;

import java.util.ArrayList;
import java.util.List;

public class spinner_lists {

    /**
     * Until lists() runs, these fields are null. Each call to lists() assigns brand-new ArrayList
     * instances, so any reference a caller took earlier still points at the old list and will not
     * see the new one.
     */
    public static List<String> type_list, location_list, rent_type_list; // تأجيير ـ بيع
    /**
     * lists() never assigns foreground_type. Only get_ForeGround_type_list sets it, so the field
     * stays null until that method has been called once.
     */
    public static List<String> distance_list, qasab_list, aqar_type_list, foreground_type;
    public static List<String> buy_coin_list, rent_coin_list;


    /**
     * The add order fixes each entry's index, and callers read a selection by that index. For
     * example, type_list ends up with two entries at index 0 and 1 in the order added. Inserting
     * or reordering entries here shifts every later index.
     */
    public static void lists(){

        // type
        type_list = new ArrayList<>();
        type_list.add("بيع");
        type_list.add("تأجير");

        // distance
        distance_list = new ArrayList<>();
        distance_list.add("متر مربع");
        distance_list.add("لبنة صنعاء");
        distance_list.add("لبنة ذمار");
        distance_list.add("لبنة عمران");
        distance_list.add("قصب تعز");
        distance_list.add("قصب إب");
        distance_list.add("معاد");
        distance_list.add("حبل رداع");
        // distance_list holds nine area units, indices 0 to 8, and this entry is the last at index
        // 8.
        distance_list.add("الهكتار");

        // qasab
        qasab_list = new ArrayList<>();
        // qasab_list always has exactly one entry, so index 0 is its only valid position.
        qasab_list.add("قصبة");

        // aqar_type
        aqar_type_list = new ArrayList<>();
        aqar_type_list.add("عمارة، بيت");
        aqar_type_list.add("أرض");
        aqar_type_list.add("شقة");
        aqar_type_list.add("فلة، قصر");
        aqar_type_list.add("محل");
        aqar_type_list.add("مزرعة");
        aqar_type_list.add("مكتب");
        aqar_type_list.add("هنجر");
        // aqar_type_list holds nine entries, indices 0 to 8.
        aqar_type_list.add("دور");

        // coin_list
        buy_coin_list = new ArrayList<>();
        buy_coin_list.add("يمني");
        buy_coin_list.add("سعودي");
        buy_coin_list.add("دولار");
        // This assigns the same object, not a copy. Any add or remove through rent_coin_list also
        // changes buy_coin_list, and the reverse holds too. Both lists always show the same three
        // currencies.
        rent_coin_list = buy_coin_list;

        // pay_type
        rent_type_list = new ArrayList<>();
        rent_type_list.add("شهري");
        rent_type_list.add("سنوي");
        // rent_type_list has three entries, indices 0 to 2.
        rent_type_list.add("يومي");


        // location
        location_list = new ArrayList<>();
        location_list.add("إب");
        location_list.add("صنعاء");
        location_list.add("تعز");
        location_list.add("عدن");
        location_list.add("شبوة");
        location_list.add("عمران");
        location_list.add("البيضاء");
        location_list.add("الحديدة");
        location_list.add("الجوف");
        location_list.add("المحويت");
        location_list.add("ذمار");
        location_list.add("حجة");
        location_list.add("مأرب");
        location_list.add("ريمة");
        location_list.add("سيئون");
        location_list.add("المكلا");


    }


    /**
     * Each call builds a new five-entry list, overwrites the static foreground_type field with it
     * and returns that same object. Index 0 is a prompt entry rather than a direction, and the
     * four directions sit at indices 1 to 4. A caller that keeps an earlier result will not see a
     * later rebuild.
     */
    public static List<String> get_ForeGround_type_list(){
        foreground_type = new ArrayList<>();
        foreground_type.add("اختر الواجهة");
        foreground_type.add("شرقية");
        foreground_type.add("غربية");
        foreground_type.add("شمالية");
        foreground_type.add("جنوبية");
        return foreground_type;
    }

    /**
     * Each district method builds and returns a new list on every call, so callers may modify the
     * result without affecting other callers. Every district list starts with the same string at
     * index 0, and real districts begin at index 1. This list has 39 entries in total.
     */
    public static List<String> san3aa(){
        List<String> list_san3aa = new ArrayList<>();
        list_san3aa.add("كل الأحياء");
        list_san3aa.add("الخمسين");
        list_san3aa.add("السنينة");
        list_san3aa.add("المطار");
        list_san3aa.add("فج عطات");
        list_san3aa.add("بيت بوس");
        list_san3aa.add("شارع تعز");
        list_san3aa.add("شارع هائل");
        list_san3aa.add("المدينة القديمة");
        list_san3aa.add("الحتارش");
        list_san3aa.add("هبرة");
        list_san3aa.add("حزيز");
        list_san3aa.add("شملان");
        list_san3aa.add("مذبح");
        list_san3aa.add("الدائري");
        list_san3aa.add("حي الجامعة القديمة");
        list_san3aa.add("حي الجامعة الجديدة");
        list_san3aa.add("شارع القاهرة");
        list_san3aa.add("شارع بغداد");
        list_san3aa.add("الحصبة");
        list_san3aa.add("شعوب");
        list_san3aa.add("باب اليمن");
        list_san3aa.add("نقم");
        list_san3aa.add("شارع خولان");
        list_san3aa.add("حارة القليسي");
        list_san3aa.add("حارة الوتاري");
        list_san3aa.add("حدة");
        list_san3aa.add("الزبيري");
        list_san3aa.add("حدة القديمة");
        list_san3aa.add("زبطان");
        list_san3aa.add("السلطان");
        list_san3aa.add("شميلة");
        list_san3aa.add("شارع ٢٢مايو");
        list_san3aa.add("السلام");
        list_san3aa.add("الورود");
        list_san3aa.add("الأصبحي");
        list_san3aa.add("الأندلس");
        list_san3aa.add("القادسية");
        list_san3aa.add("حدين");

        return list_san3aa;

    }


    /**
     * At 53 entries, this is the longest district list. As in the others, its index 0 holds the
     * shared first entry.
     */
    public static List<String> ebb(){
        List<String> list_ebb = new ArrayList<>();
        list_ebb.add("كل الأحياء");
        list_ebb.add("السبل");
        list_ebb.add("المعاين");
        list_ebb.add("الدأئري");
        list_ebb.add("الثلاثين");
        list_ebb.add("شارع العدين");
        list_ebb.add("شارع تعز");
        list_ebb.add("قحزة");
        list_ebb.add("الضباري");
        list_ebb.add("عيقرة");
        list_ebb.add("جوبلة");
        list_ebb.add("اكمة الصعفاني");
        list_ebb.add("أكمة عيسى");
        list_ebb.add("نجد العنصر");
        list_ebb.add("عياد");
        list_ebb.add("محادب");
        list_ebb.add("المشنة");
        list_ebb.add("الصلبة");
        list_ebb.add("الدحثاث");
        list_ebb.add("الجباجب");
        list_ebb.add("الذهوب");
        list_ebb.add("السحول");
        list_ebb.add("دار القدسي");
        list_ebb.add("حراثة");
        list_ebb.add("بيوت العدن");
        list_ebb.add("جرافة");
        list_ebb.add("نعيمة");
        list_ebb.add("العارضة");
        list_ebb.add("ظهرة حولجان");
        list_ebb.add("ظهرة السادة");
        list_ebb.add("مشورة");
        list_ebb.add("معيد");
        list_ebb.add("شنامة");
        list_ebb.add("العشة");
        list_ebb.add("سماعات");
        list_ebb.add("المناوير");
        list_ebb.add("منزل قاصد");
        list_ebb.add("المشاعبة");
        list_ebb.add("ويخان");
        list_ebb.add("وقير");
        list_ebb.add("الحمامي");
        list_ebb.add("الخربة");
        list_ebb.add("المشعب");
        list_ebb.add("الجبانة");
        list_ebb.add("الوازعية");
        list_ebb.add("دار الشرف");
        list_ebb.add("سائلة جبلة");
        list_ebb.add("الشعاب");
        list_ebb.add("المدينة القادمة");
        list_ebb.add("المجعارة");
        list_ebb.add("الجوازات");
        list_ebb.add("مفرق ميتم");
        list_ebb.add("حدين");

        return list_ebb;

    }


    /**
     * This list has ten entries: the shared first entry plus nine districts at indices 1 to 9.
     */
    public static List<String> makalla(){
        List<String> list_makalla = new ArrayList<>();
        list_makalla.add("كل الأحياء");
        list_makalla.add("الحارة");
        list_makalla.add("باعبود");
        list_makalla.add("البقرين");
        list_makalla.add("الكود");
        list_makalla.add("غليلة");
        list_makalla.add("السلام");
        list_makalla.add("الخزان");
        list_makalla.add("الزراعة");
        list_makalla.add("الشفاء");

        return list_makalla;

    }


    /**
     * This is the shortest district list, with three entries. Any index above 2 is out of range.
     */
    public static List<String> sai2oun(){
        List<String> list_sai2oun = new ArrayList<>();
        list_sai2oun.add("كل الأحياء");
        list_sai2oun.add("حي الوحدة");
        list_sai2oun.add("حي ٢٢ مايو");

        return list_sai2oun;

    }


    /**
     * This list has four entries, with districts at indices 1 to 3.
     */
    public static List<String> omran(){
        List<String> list_omran = new ArrayList<>();
        list_omran.add("كل الأحياء");
        list_omran.add("عمران القديمة");
        list_omran.add("حي بابكر");
        list_omran.add("حارة ذي النورين");

        return list_omran;

    }


    /**
     * This list has eleven entries: the shared first entry plus ten districts.
     */
    public static List<String> hadida(){
        List<String> list_hadida = new ArrayList<>();
        list_hadida.add("كل الأحياء");
        list_hadida.add("حارة اليمن");
        list_hadida.add("الدريهمي");
        list_hadida.add("الربصة");
        list_hadida.add("سبعة يوليو");
        list_hadida.add("الحوك");
        list_hadida.add("مدينة أمين مقبل");
        list_hadida.add("الصديقية");
        list_hadida.add("الحي التجاري");
        list_hadida.add("السلخانة");
        list_hadida.add("البيضاء الغربية");

        return list_hadida;

    }


    /**
     * This list has eight entries, with districts at indices 1 to 7.
     */
    public static List<String> adn(){
        List<String> list_adn = new ArrayList<>();
        list_adn.add("كل الأحياء");
        list_adn.add("التواهي");
        list_adn.add("المنصورة");
        list_adn.add("دار سعد");
        list_adn.add("خور مكسر");
        list_adn.add("الشيخ عثمان");
        list_adn.add("المعلا");
        list_adn.add("البريقة");

        return list_adn;

    }


    /**
     * This list has five entries, with districts at indices 1 to 4. Like every other district
     * method, it returns a fresh list on each call.
     */
    public static List<String> ma2reb(){
        List<String> list_ma2reb = new ArrayList<>();
        list_ma2reb.add("كل الأحياء");
        list_ma2reb.add("الروضة");
        list_ma2reb.add("المجمع");
        list_ma2reb.add("المطار");
        list_ma2reb.add("السد");

        return list_ma2reb;

    }




}
