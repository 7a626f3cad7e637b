package com.lorbelix.a3qarat.Utils;

import java.util.Date;

public class Utils {

    /**
     * Time since millis, as shown on the date line of a row: "الآن" under a minute, then
     * "منذ 5 دقائق", "منذ 3 ساعات", and from one day on "منذ 2 يوم" (days in the same form as the
     * "x يوم" rows elsewhere). A future date reads as "الآن".
     */
    public static String differentTimeFormat(long millis) {
        long minutes = (new Date().getTime() - millis) / (1000 * 60);
        if (minutes < 1)
            return "الآن";
        if (minutes < 60)
            return "منذ " + minutes + " " + (isPlural(minutes) ? "دقائق" : "دقيقة");
        long hours = minutes / 60;
        if (hours < 24)
            return "منذ " + hours + " " + (isPlural(hours) ? "ساعات" : "ساعة");
        return "منذ " + (hours / 24) + " يوم";
    }

    /**
     * Arabic counts 3 to 10 take the plural noun; other counts the singular.
     */
    private static boolean isPlural(long count) {
        return count >= 3 && count <= 10;
    }
}
