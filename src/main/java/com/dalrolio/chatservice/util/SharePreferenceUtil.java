package com.dalrolio.chatservice.util;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/** The chat's own preferences file. */
public class SharePreferenceUtil {
    private static final String FILE = "chat_service";

    public static boolean getSharePreferenceBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void setPreferenceBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /** The stored set; the caller copies it before changing it. */
    public static Set<String> getSharePreferenceSet(Context context, String key, Set<String> defaultValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getStringSet(key, defaultValue);
    }

    /** Stores a copy: a set changed after storing would otherwise count as unchanged on the next store. */
    public static void setPreferenceSet(Context context, String key, Set<String> value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putStringSet(key, new HashSet<String>(value)).apply();
    }
}
