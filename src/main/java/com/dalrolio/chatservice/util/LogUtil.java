package com.dalrolio.chatservice.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ChatService";

    public static void printException(Exception e) {
        Log.e(TAG, "exception", e);
    }

    public static void trackMessage(String message) {
        Log.w(TAG, message);
    }

    /** Notes a push notification of this message type as received. */
    public static void trackReceiveNotification(String messageType) {
        Log.i(TAG, "push notification received, type " + messageType);
    }

    /**
     * Logs the calling method's name and the given values at this priority: pairs as
     * "name:value", a lone last value as it is.
     */
    public static void printVariablesWithFuctionName(int level, String tag, Object... nameValuePairs) {
        StringBuilder text = new StringBuilder(new Throwable().getStackTrace()[1].getMethodName());
        for (int i = 0; i < nameValuePairs.length; i += 2) {
            text.append(i == 0 ? " " : ", ").append(nameValuePairs[i]);
            if (i + 1 < nameValuePairs.length) text.append(":").append(nameValuePairs[i + 1]);
        }
        Log.println(level, tag, text.toString());
    }

    /** Analytics points of the chat screens: a page shown, an action, an @-mention, a nearby chat. */
    public static void trackPageView(String page) {
        Log.i(TAG, "page " + page);
    }

    public static void trackAction(String action) {
        Log.i(TAG, "action " + action);
    }

    public static void trackATplayers(String players) {
        Log.i(TAG, "at " + players);
    }

    public static void trackNearby(String action) {
        Log.i(TAG, "nearby " + action);
    }
}
