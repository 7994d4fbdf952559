package com.dalrolio.chatservice.chatui.mamager;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** The build the chat runs in. */
public class COKPackageManager {
    /** An internal (test) build: the app is debuggable. */
    public static boolean isInner(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
