package com.selbelia.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Chat time text, read in the device's time zone.
 */
public class TimeUtil {

    /**
     * Today gives the time of day ("HH:mm"), yesterday "昨天", an older day of this year "MM-dd",
     * and earlier years "yyyy-MM-dd". 0 (a conversation with no message) gives "".
     *
     * @param seconds 秒级时间戳
     */
    public static String getChatTimeStr(long seconds) {
        if (seconds == 0) {
            return "";
        }
        // Seconds times 1000 give milliseconds.
        Date date = new Date(seconds * 1000);
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // add rolls into the year before, so a first-day time from the last day of last year still
        // reads "昨天".
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        String pattern;
        if (isSameDay(time, today)) {
            pattern = "HH:mm";
        } else if (isSameDay(time, yesterday)) {
            return "昨天";
        } else if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "yyyy-MM-dd";
        }
        // A later time this year, past today, also gives "MM-dd".
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
