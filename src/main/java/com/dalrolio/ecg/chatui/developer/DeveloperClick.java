/*
 * Opens a developer screen after a rapid burst of clicks on a view, and only while a remote switch
 * is enabled. onClick records click times, and when seven clicks land within one second it asks
 * for a password in a dialog. A matching entry starts DeveloperActivity without keeping it in the
 * back stack.
 */
package com.dalrolio.ecg.chatui.developer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalrolio.chatservice.gswitch.SwitchManager;

/**
 * desc: 开发者中心的入口-一秒内连续点击七次弹出密码框，确定后进入开发者中心
 */

public class DeveloperClick implements View.OnClickListener {

    private static final String TAG = "DeveloperClick";
    private static final int COUNTS = 7;
    /**
     * Sliding window of the last seven click times, with the oldest at index 0.
     */
    private long[] mHits = new long[COUNTS];
    private static final long DURATION = 1000;
    private static final String DEVELOPER_PASSWORD = "<DEVELOPER_PASSWORD>";

    @Override
    public void onClick(View view) {
        if (SwitchManager.isEnable("ecg_chat_developer_switch_ad")) {
            continuousClick(view, COUNTS, DURATION);
        }

    }

    /**
     * Each click shifts the window left and stores the new time last. The burst fires when the
     * oldest stored time is no older than the limit; for example, seven clicks from 100 ms to 1000
     * ms pass because 100 ≥ 1000 − 1000. The array is then replaced, so the next burst needs seven
     * new clicks.
     */
    private void continuousClick(View v, int count, long time) {
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis() - time)) {
            mHits = new long[count];
            //Show password dialog
            showDeveloperActivity(v.getContext());
        }
    }

    /**
     * This overload takes a Context and shows the password dialog only when that context is an
     * Activity that is not finishing; otherwise the burst is ignored.
     */
    private void showDeveloperActivity(Context context) {
        if(!(context instanceof Activity)){
            return;
        }
        final Activity activity = (Activity) context;
        if(activity==null || activity.isFinishing()){
            return;
        }
        showDialog(activity);
    }

    private void showDialog(final Activity activity) {
        final EditText editText = new EditText(activity);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Dialog dialog=new AlertDialog.Builder(activity).setTitle("密码")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Editable text = editText.getText();
                        if (TextUtils.isEmpty(text)) {
                            return;
                        }
                        if ((DEVELOPER_PASSWORD).equals(text.toString())) {
                            // The argument's static type is Activity, so this call picks the
                            // Activity overload below and launches the developer screen rather
                            // than showing the dialog again.
                            showDeveloperActivity(activity);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();

        // The activity may have started finishing while the dialog was being built; in that case
        // the dialog is not shown.
        if(activity==null || activity.isFinishing()){
            return;
        }
        dialog.show();
    }

    /**
     * Show DeveloperLayout as an Activity
     * @param context should be Activity instance
     */
    private void showDeveloperActivity(Activity context) {
        Intent intent = new Intent(context, DeveloperActivity.class);
        // FLAG_ACTIVITY_NO_HISTORY drops the developer screen from the back stack once the user
        // leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }
}
