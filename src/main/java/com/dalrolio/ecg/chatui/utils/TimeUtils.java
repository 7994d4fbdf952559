/*
 * Formats epoch-millisecond timestamps as date and time text in the device's default locale and
 * time zone, using a shorter time-only form for today's times. It also formats durations as
 * zero-padded HH:mm:ss.
 */
package com.dalrolio.ecg.chatui.utils;

import com.dalrolio.chatservice.model.TimeManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static Date getUtcDate(long timeStamp) {
        return new Date(timeStamp);
    }

    public static String getTime(long timeStamp) {
        // A new SimpleDateFormat is built on each call, so no formatter state is shared between
        // calls or threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(getUtcDate(timeStamp));
    }

    public  static String geTimeYMD(long timeStamp){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(getUtcDate(timeStamp));
    }

    public static String getTimeHM(long timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(getUtcDate(timeStamp));
    }

    public static String getTimeToShow(long timestamp){
        // isToday takes seconds, so the millisecond timestamp is divided by 1000 and narrowed to
        // int; today's times show only HH:mm.
        if(TimeManager.getInstance().isToday((int) (timestamp / 1000))){
            return getTimeHM(timestamp);
        }else{
            return getTime(timestamp);
        }
    }

    private final static int SECONDS_PER_HOUR = 60 * 60;
    private final static int SECONDS_PER_MINUTE = 60;

    /**
     * Formats milliseconds as HH:mm:ss, whole days counted in the hours. Leftover milliseconds are
     * dropped. For example, 90061000 ms is 90061 s, which gives "25:01:01".
     */
    public static String formatDuration(long duration) {
        StringBuffer buf = new StringBuffer();
        long millisecond = duration % 1000;
        // Integer division drops the leftover milliseconds. A negative duration skips both
        // branches below and prints 00:00:00.
        int seconds = (int) Math.floor(duration / 1000);
        int hour = -1;
        int minute = -1;
        if (seconds >= SECONDS_PER_HOUR) {
            hour = seconds / SECONDS_PER_HOUR;
            seconds = seconds - hour * SECONDS_PER_HOUR;
        }

        if (seconds >= SECONDS_PER_MINUTE) {
            minute = seconds / SECONDS_PER_MINUTE;
            seconds = seconds - minute * SECONDS_PER_MINUTE;
        }
        if (hour < 0) {
            hour = 0;
        }
        if (minute < 0) {
            minute = 0;
        }
        buf.append(format(hour)).append(":").append(format(minute)).append(":").append(format(seconds));
        return buf.toString();
    }

    private static String format(int num){
        // Values below 1 print as 00, and 1 to 9 get a leading zero. Values of 10 and up print
        // unchanged, so 100 hours give three digits.
        return num<1?"00":(num<10?"0"+num:num+"");
    }
}
