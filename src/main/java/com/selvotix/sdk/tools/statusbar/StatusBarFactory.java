package com.selvotix.sdk.tools.statusbar;

import android.os.Build;

/** The status bar's colouring for this Android version: API 23+ only, else null. */
public class StatusBarFactory {

    public static IStatusBar create() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? new StatusBarMImpl() : null;
    }
}
