/*
 * Colours a window's status bar and flags whether the bar is light.
 */
package com.selvotix.sdk.tools.statusbar;

import android.view.Window;

public interface IStatusBar {
    void setStatusBarColor(Window window, int color, boolean isLightStatusBar);
}
