package com.dalrolio.chatservice.chatui.time;

import java.util.Calendar;
import java.util.Date;

public class TimeHelper {

    private static final int SECONDS_PER_DAY = 24 * 60 * 60;
    private static final int SECONDS_PER_HOUR = 60 * 60;
    private static final int SECONDS_PER_MINUTE = 60;

    /**
     * Whether two times (milliseconds) fall on the same date in the device's default time zone:
     * the same day of month, less than a day apart.
     */
    public static boolean isSameDay(long t1, long t2)
    {
        return getDate(t1) == getDate(t2) && Math.abs(t1 - t2) < SECONDS_PER_DAY * 1000L;
    }
    public static int getDate(long time)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
    /**
     * Formats as HH:mm:ss, each part at least two digits. Example: 3725000 ms is 3725 s, which prints
     * 01:02:05.
     */
    public  static String formatDuration(long duration)
    {
        StringBuffer buffer  = new StringBuffer();
        long msec = duration % 1000;
        int totalSeconds =  (int)Math.floor(duration / 1000);
        int days = 0;
        int hours = 0;
        int miniutes = 0;
        int seconds = totalSeconds;
        if(seconds >= SECONDS_PER_DAY)
        {
            days = seconds/SECONDS_PER_DAY;
            seconds -= days * SECONDS_PER_DAY;
        }
        if(seconds >= SECONDS_PER_HOUR)
        {
            hours = seconds/SECONDS_PER_HOUR;
            seconds -= hours * SECONDS_PER_HOUR;
        }
        if(seconds >= SECONDS_PER_MINUTE)
        {
            miniutes = seconds/SECONDS_PER_MINUTE;
            seconds -= miniutes * SECONDS_PER_MINUTE;
        }
        return buffer.append(format(days * 24 + hours)).append(":").append(format(miniutes)).append(":").append(format(seconds)).toString();
    }
    /**
     * Zero and negative values give "00", 1 to 9 get a leading zero, and larger values are printed
     * as they are.
     */
    private static String format(int value){
        String result = "00";
        if(value < 1)
            return result;
        if(value <10){
            result = "0"+value;
        }else
            result = value+"";
        return result;
    }
}
