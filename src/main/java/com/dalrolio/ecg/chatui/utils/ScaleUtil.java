/*
 * Converts dp to pixels using the density of the ChatManager context, gives a reduced scale factor
 * for very dense screens, and reads the system status bar height. Each method falls back to a
 * neutral value if the lookup throws.
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.Context;
import android.util.Log;

import com.dalrolio.ecg.chatui.manager.ChatManager;

public class ScaleUtil {

    private static final String TAG = "ScaleUtil";

    public static int dip2px(float dipValue) {
        // Truncating the +0.5 result of dip2pxF rounds to the nearest pixel for non-negative
        // input: 10 dp at density 2.75 gives 28.0, so 28.
        return (int) dip2pxF(dipValue);
    }

    /**
     * 将dp值按当前屏幕密度换算为px
     *
     * @return 换算后的px值，获取密度失败时返回原值
     */
    public static float dip2pxF(float dipValue) {
        try {
            return dipValue * ChatManager.getContext().getResources().getDisplayMetrics().density + 0.5f;
        } catch (Exception e) {
            Log.e(TAG, "dip2pxF", e);
            return dipValue;
        }
    }

    public static double getScreenCorrectionFactor() {
        try {
            // Screens at 480 dpi or more get 0.8; lower densities and failed lookups get 1.0.
            if (ChatManager.getContext().getResources().getDisplayMetrics().densityDpi >= 480) {
                return 0.8;
            } else {
                return 1.0;
            }
        } catch (Exception e) {
            Log.e(TAG, "getScreenCorrectionFactor", e);
        }
        return 1.0;
    }

    public static int getStatusBarHeight(Context context) {
        try {
            int statusBarHeight = 0;
            // An identifier of 0 means the platform dimension was not found, so the height stays
            // 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
            return statusBarHeight;
        } catch (Exception e) {
        }
        return 0;
    }
}
