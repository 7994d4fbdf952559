package com.dalrolio.chatservice.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.dialog.CustomDialog;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.model.LanguageManager;

/** The game's page in the store, for a review, and the complaint dialog. */
public class GooglePlayStore {
    private static final String TAG = "GooglePlayStore";

    /** Opens the game's store page (the store app, else the web page); false without a game screen or any way to open it. */
    public static boolean jumpAppStoreToComment() {
        Activity activity = UIManager.getGameActivity();
        if (activity == null) {
            return false;
        }
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            return true;
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                return true;
            } catch (ActivityNotFoundException noBrowser) {
                SDKLog.e(TAG, "no store or browser", noBrowser);
                return false;
            }
        }
    }

    /** The player's complaint: what to do instead of a low rating. */
    public static void showComplaintDialog() {
        final Activity activity = UIManager.getGameActivity();
        if (!UIManager.checkActivity(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog dialog = new CustomDialog(activity);
                dialog.show();
                dialog.setTitle(activity.getString(R.string.chat_complaint_title), activity.getString(R.string.chat_complaint_text));
                dialog.setLeftButton(false);
                dialog.setRightButton(LanguageManager.getLangByKey("confirm"), true, null);
            }
        });
    }
}
