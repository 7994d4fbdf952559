package com.dalrolio.chatservice.chatui.log;

import android.util.Log;

/** The chat service's log. */
public class SDKLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable error) {
        Log.d(tag, msg, error);
    }

    public static void e(String tag, String msg, Throwable error) {
        Log.e(tag, msg, error);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
