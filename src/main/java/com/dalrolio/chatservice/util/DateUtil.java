package com.dalrolio.chatservice.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date texts. */
public class DateUtil {

    /** A time (milliseconds since the epoch) as "yyyy-MM-dd HH:mm". */
    public static String getDateYMDHMStr(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
