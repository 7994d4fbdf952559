/*
 * Enforces a process-wide maximum message length that is set through setLimit and checked by
 * isLimit against the trimmed text. When a message is too long, showLimitTip shows a
 * non-cancelable dialog with a single confirm button, but only for a Context that is an Activity
 * still alive.
 */
package com.dalrolio.chatservice.chatui.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.dalrolio.chatservice.chatui.dialog.CustomDialog;
import com.dalrolio.chatservice.model.LanguageManager;

public class MessageLimitHelper {

    /**
     * Starts at -1; isLimit treats any value of zero or below as "no limit".
     */
    private static int sLimit = -1;
    public static void setLimit(int limit) {
        sLimit = limit;
    }

    public static boolean isLimit(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        // Surrounding whitespace is ignored. With a limit of 5, "  hello world " trims to 11
        // characters and is reported as over the limit.
        return sLimit > 0 && message.trim().length() > sLimit;
    }

    public static void showLimitTip(Context activity) {
        if(!checkActivity(activity)) {
            return;
        }
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setTitle(null, LanguageManager.getLangByKey("560000"));
        dialog.setLeftButton(false);
        dialog.setRightButton(LanguageManager.getLangByKey("confirm"),
                true, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * Activity.isDestroyed exists from API 17, so older versions fall back to isFinishing.
     */
    private static boolean checkActivity(Context activity) {
        if(activity == null || !(activity instanceof Activity)) {
            return false;
        }
        Activity mActivity = (Activity) activity;
        if (mActivity != null) {
            if (Build.VERSION.SDK_INT >= 17) {
                return !mActivity.isDestroyed();
            } else {
                return !mActivity.isFinishing();
            }
        }
        return false;
    }

}
