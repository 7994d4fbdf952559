/*
 * Gates chat on the real-name form. showVerifiedDialog records in sPending that the name is owed
 * and posts the dialog to the game activity's UI thread, and checkVerified lets chat through only
 * while nothing is owed. A valid submit clears sPending, hands name, ID and age to the game on its
 * GL thread, then dismisses. sDialog holds the one open dialog; show, dismiss and
 * closeVerifiedDialog touch it only on the UI thread, and each show dismisses the previous dialog
 * first.
 */
package com.dalrolio.chatservice.verify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.gswitch.Constant;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The real-name (identity and age) dialog the game asks for, unless the server switch
 * ecg_no_need_realname_auth is on: the player's name and 18-character ID number, checked here
 * and handed to the game (authNameAndIdCard with the age from the number's birth date).
 */
public class VerifiedManager {
    /**
     * The dialog on screen, or null; read and written only on the UI thread.
     */
    private static AlertDialog sDialog;
    /** The game asked for the player's real name and has not had it yet. */
    private static volatile boolean sPending;

    /** The player may chat (the game wants no real name, or has it); else the dialog asks for it. */
    public static boolean checkVerified(Context context) {
        if (!sPending) {
            return true;
        }
        // The dialog shown here can be cancelled, and cancelling leaves sPending set, so the next
        // check asks again.
        showVerifiedDialog(true);
        return false;
    }

    /** May be called from any thread. */
    public static void showVerifiedDialog(final boolean isCanCancel) {
        if (SwitchManager.isEnable(Constant.NO_NEED_REALNAME_AUTH)) {
            return;
        }
        // This is set before the activity check, so even when no dialog can be shown now,
        // checkVerified keeps refusing and asks again later.
        sPending = true;
        final Activity activity = UIManager.getGameActivity();
        if (!UIManager.checkActivity(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(activity, isCanCancel);
            }
        });
    }

    public static void closeVerifiedDialog() {
        Activity activity = UIManager.getGameActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    private static void dismiss() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    private static void show(Activity activity, boolean isCanCancel) {
        dismiss();
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(activity);
        name.setHint(R.string.chat_realname_name);
        final EditText idCard = new EditText(activity);
        idCard.setHint(R.string.chat_realname_id);
        idCard.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        form.addView(name);
        form.addView(idCard);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.chat_realname_title)
                .setMessage(R.string.chat_realname_text).setView(form)
                .setPositiveButton(R.string.chat_realname_submit, null).setCancelable(isCanCancel);
        if (isCanCancel) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The listener is attached after show(), because getButton returns nothing earlier and the
        // builder's own button listener closes the dialog on every click; this one keeps the form
        // open until the input is valid.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String playerName = name.getText().toString().trim();
                // Upper-cased so that a lower-case check character x also matches the pattern in
                // age().
                final String cardId = idCard.getText().toString().trim().toUpperCase(Locale.ROOT);
                final int age = age(cardId);
                if (playerName.isEmpty()) {
                    name.setError(v.getContext().getString(R.string.chat_realname_name_missing));
                    return;
                }
                // age() gives -1 for a bad format, an impossible date or a birth date in the
                // future; an age of 0 passes.
                if (age < 0) {
                    idCard.setError(v.getContext().getString(R.string.chat_realname_id_invalid));
                    return;
                }
                ECGNativeJniAdapter.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ECGNativeJniAdapter.authNameAndIdCard(cardId, playerName, age);
                    }
                });
                // The pending flag is cleared and the form closed here, without waiting for any
                // reply from the game.
                sPending = false;
                dismiss();
            }
        });
        sDialog = dialog;
    }

    /** Whole years since the birth date (digits 7-14, yyyyMMdd) of an ID number of 17 digits and a digit or X; -1 for anything else. */
    static int age(String cardId) {
        // Exactly 18 characters: 17 digits, then a digit or an upper-case X.
        if (!cardId.matches("\\d{17}[\\dX]")) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing rejects values such as month 13 or day 30 of February instead of rolling
        // them into a later month.
        format.setLenient(false);
        Date birth;
        try {
            // The yyyyMMdd part sits at indexes 6 to 13 of the number.
            birth = format.parse(cardId.substring(6, 14));
        } catch (Exception e) {
            return -1;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(birth);
        Calendar now = Calendar.getInstance();
        if (born.after(now)) {
            return -1;
        }
        // Year difference, less one while this year's birthday is still ahead: born in May of year
        // Y and checked in April of year Y+34, the difference 34 becomes 33.
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
