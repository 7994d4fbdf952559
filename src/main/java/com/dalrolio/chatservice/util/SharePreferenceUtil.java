package com.dalrolio.chatservice.util;

import android.content.Context;

/** The chat's own preferences file. */
public class SharePreferenceUtil {
    private static final String FILE = "chat_service";

    public static boolean getSharePreferenceBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void setPreferenceBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
