/*
 * Shows a modal prompt over the current activity, but only when that activity is one of two chat
 * activities. Those activities are matched by class name through reflection, and a remote switch
 * can turn the prompt off. showDialog does the checks and then posts showDialogOnUIThread to the
 * activity's UI thread. That method builds a full-screen AlertDialog from a custom layout, which
 * is closed either by its confirm button or by a two-second timer. Both close paths go through
 * dialogDismissSafe, which dismisses only while the owner activity is still alive. Any exception
 * in these methods is caught and the call ends without a dialog.
 */
package com.dalrolio.chatservice.ndk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.LanguageManager;

/**
 * 消息提示弹窗
 */
public class NativeDialogHelper {
    private static final String TAG = "NativeDialogHelper";

    public static void showDialog(final String message, final boolean isNeedConfirm) {
        try {
            SDKLog.d(TAG, "notifNativeShowPrompt message: " + message + ", isNeedConfirm:" + isNeedConfirm);
            // While the "game_notify_native_show_tip" switch is disabled, no prompt is shown.
            if (SwitchManager.isDisable("game_notify_native_show_tip")) {
                return;
            }
            final Activity activity = ChatServiceController.getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // If either class cannot be loaded, Class.forName throws, the catch below ends the
            // call, and no dialog appears.
            Class chatMainClass = Class.forName("com.dalrolio.ecg.chatui.activity.ChatMainActivity");
            Class chatActivityClass = Class.forName("com.dalrolio.ecg.chatui.activity.ChatActivity");

            // Any other activity type gets no dialog, even when it is current and alive.
            if (chatMainClass.isInstance(activity) || chatActivityClass.isInstance(activity)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        showDialogOnUIThread(activity, message, isNeedConfirm);
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    private static void showDialogOnUIThread(final Activity activity, String message, boolean isNeedConfirm) {
        try {
            // The activity can start finishing between the post and this run, so it is checked
            // again on the UI thread.
            if (activity.isFinishing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final AlertDialog alertDialog = builder.create();
            //解决Dialog找不到Activity问题
            alertDialog.setOwnerActivity(activity);
            // With cancel turned off, back presses and outside taps do not close the dialog; only
            // the button or the timer does.
            alertDialog.setCancelable(false);
            // show() comes before the window is set up, so the custom layout replaces the content
            // the AlertDialog installs while it is first shown.
            alertDialog.show();

            final Window window = alertDialog.getWindow();
            window.setContentView(R.layout.cs__confirm_tip_dialog);
            // A ColorDrawable with no color set is transparent, so only the layout's own
            // background shows across the full-screen window.
            window.setBackgroundDrawable(new ColorDrawable());
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            TextView tv = (TextView) window.findViewById(R.id.alertTextView);
            View btns = window.findViewById(R.id.exitBtn0_container);
            Button button = (Button) window.findViewById(R.id.exitBtn0);

            tv.setText(message);
            // The button label is looked up by the "confirm" key and is set even when the button
            // container is hidden.
            button.setText(LanguageManager.getLangByKey("confirm"));
            if (isNeedConfirm) {
                btns.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogDismissSafe(alertDialog);
                    }
                });
            } else {
                btns.setVisibility(View.GONE);
                // 无确认按钮时2秒后自动关闭
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogDismissSafe(alertDialog);
                    }
                }, 2000);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Dismisses only when an owner activity is set and not yet gone. The owner set in
     * showDialogOnUIThread makes this check possible; a dialog without an owner is never dismissed
     * here.
     */
    private static void dialogDismissSafe(Dialog dialog) {
        if(dialog == null){
            return;
        }
        try {
            Activity ownerActivity = dialog.getOwnerActivity();
            if(ownerActivity != null){
                // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices
                // fall back to isFinishing.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    if(!ownerActivity.isDestroyed()){
                        dialog.dismiss();
                    }
                }else {
                    if(!ownerActivity.isFinishing()){
                        dialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
