package com.dalrolio.chatservice.util;

import android.content.Context;

/** A resource of the app by its type and name (0 when it has none). */
public class ResUtil {
    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
