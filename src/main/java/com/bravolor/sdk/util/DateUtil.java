package com.bravolor.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static final String LONG_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String FILE_PATTERN = "yyyyMMddHHmmss";

    public static String date2Str(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Date and time to the second, e.g. "2020-05-01 13:04:05".
     */
    public static String date2LongStr(Date date) {
        return date2Str(date, LONG_PATTERN);
    }

    /**
     * Milliseconds to a compact date-time that can start a file or object name, e.g. "20200501130405".
     */
    public static String getDateStrByLong(long time) {
        return date2Str(new Date(time), FILE_PATTERN);
    }
}
