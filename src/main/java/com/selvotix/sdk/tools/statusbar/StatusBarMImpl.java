/*
 * Styles a window's status bar: it clears the translucent flag, lets the window draw the bar
 * background in the given color, sets or clears the light-status-bar bit, and removes any
 * foreground from the content view, printing and ignoring an Error that call throws.
 */
package com.selvotix.sdk.tools.statusbar;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

class StatusBarMImpl implements IStatusBar {

    @SuppressLint("NewApi")
    @Override
    public void setStatusBarColor(Window window, int color, boolean isLightStatusBar) {
        // 清除透明状态栏flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 添加风格类型为可绘制状态栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色
        window.setStatusBarColor(color);

        View decorView = window.getDecorView();
        // 获得状态栏字体颜色风格
        int systemUi = decorView.getSystemUiVisibility();

        // 设置状态栏字体颜色风格
        if (isLightStatusBar) {
            systemUi |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // AND with the complement clears only the light-bar bit and keeps every other system
            // UI flag already set.
            systemUi &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        decorView.setSystemUiVisibility(systemUi);
        View mCompatView = window.findViewById(android.R.id.content);
        if (mCompatView != null) {
            try {
                mCompatView.setForeground(null);
            } catch (Error error) {
                error.printStackTrace();
            }
        }
    }
}
