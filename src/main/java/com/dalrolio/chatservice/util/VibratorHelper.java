package com.dalrolio.chatservice.util;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.gswitch.Constant;
import com.dalrolio.chatservice.gswitch.SwitchManager;

/** Haptic feedback for the game, while the haptic_feedback_android switch is on. */
public class VibratorHelper {
    /** Milliseconds for the feedback types light (0), medium (1) and heavy (2); other types are medium. */
    private static final long[] DURATIONS = {10, 20, 40};

    public static void feedbackWithType() {
        feedbackWithType(1);
    }

    public static void feedbackWithType(int type) {
        Context context = UIManager.getContext();
        if (context == null || SwitchManager.isDisable(Constant.FEEDBACK)) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        long millis = type >= 0 && type < DURATIONS.length ? DURATIONS[type] : DURATIONS[1];
        vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
    }
}
