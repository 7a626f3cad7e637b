package com.lorbelix.NewFiles.Utils;

import java.util.Date;

public class TimeClass {

    /**
     * Whole seconds from millis until now; negative for a future time.
     */
    public static long getSecondsDiff(long millis) {
        return (new Date().getTime() - millis) / 1000;
    }
}
