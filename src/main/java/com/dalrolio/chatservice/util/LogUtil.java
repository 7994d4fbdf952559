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
}
