package com.dallevan.common;

import java.text.SimpleDateFormat;

/**
 * Date formats used in file names.
 */
public class Date {

    /**
     * Formats as "dd-MM-yyyy", so that "Log" + formatDate2(date) + ".txt" has the day at offsets
     * 3-4, the month at 6-7 and the year at 9-12, where Log.deleteLogs reads them back.
     */
    public static String formatDate2(java.util.Date date) {
        return new SimpleDateFormat("dd-MM-yyyy").format(date);
    }
}
