/*
 * Sends info and error messages to Android's log under the fixed tag GameSdk.
 */
package com.selvotix.sdk.tools;

import android.util.Log;

/** The member SDK's log. */
public class Logger {

    private static final String TAG = "GameSdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
