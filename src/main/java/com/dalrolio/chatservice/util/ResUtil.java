package com.dalrolio.chatservice.util;

import android.content.Context;

import com.dalrolio.chatservice.chatui.mamager.UIManager;

/** A resource of the app by its type and name (0 when it has none). */
public class ResUtil {
    public static int getId(Context context, String type, String name) {
        return UIManager.getId(context, type, name);
    }
}
