package com.dalrolio.chatservice.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The chat's clock, in seconds since the epoch, and its time texts. */
public class TimeManager {
    private static final TimeManager instance = new TimeManager();

    public static TimeManager getInstance() {
        return instance;
    }

    public int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Whether the time (seconds) falls on today's date. */
    public boolean isToday(int time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time * 1000L);
        Calendar today = Calendar.getInstance();
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /** A remaining ban time (seconds) as "H:mm:ss", with "Nd " in front from one day on. */
    public static String getBannerTime(int seconds) {
        int s = Math.max(seconds, 0);
        String time = String.format(Locale.US, "%d:%02d:%02d", s / 3600 % 24, s / 60 % 60, s % 60);
        return s >= 86400 ? (s / 86400) + "d " + time : time;
    }

    /** A time (milliseconds) as "HH:mm" when it is today, else "yyyy-MM-dd". */
    public static String getReadableTime(long time) {
        String pattern = getInstance().isToday((int) (time / 1000)) ? "HH:mm" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
