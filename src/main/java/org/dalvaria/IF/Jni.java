package org.dalvaria.IF;

import android.app.NotificationManager;
import android.content.Context;

import org.dalvaria.util.GameContext;

/** The game's local notifications on the Java side. */
public class Jni {
    /** Takes every notification of the game off the status bar, as the game comes to the front. */
    public static void cancelAll() {
        NotificationManager manager = (NotificationManager) GameContext.getActivityInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
