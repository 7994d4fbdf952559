/*
 * Application entry point. On API 33 and above it marks every receiver registered through these
 * two overloads as not exported. In onCreate it installs the activity tracker in every process,
 * then runs the inherited initialization and the chat and mail installers only when the current
 * process name does not end in ":realm".
 */
package com.melvetra.realm;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Process;

import com.mellaren.of.kings.EmpireApplication;

public class RealmApplication extends EmpireApplication {
    /**
     * RECEIVER_NOT_EXPORTED exists from API 33. Older releases use the plain overload with no
     * flag.
     */
    @Override public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33)
            return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        return super.registerReceiver(receiver, filter);
    }

    @Override public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
                                             String broadcastPermission, Handler scheduler) {
        if (Build.VERSION.SDK_INT >= 33)
            return super.registerReceiver(receiver, filter, broadcastPermission, scheduler,
                    Context.RECEIVER_NOT_EXPORTED);
        return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    @Override public void onCreate() {
        // Installed before the process check, so the :realm process also tracks its activities.
        RealmAndroidCompat.install(this);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean separateRealm = false;
        int pid = Process.myPid();
        // Finds this process's entry by pid. If none matches, separateRealm stays false and full
        // initialization runs.
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                separateRealm = process.processName.endsWith(":realm");
                break;
            }
        }
        // The separate :realm process skips the game's own initialization.
        if (separateRealm) return;
        super.onCreate();
        RealmOriginalChat.install(this);
        RealmMailCompat.install(this);
    }
}
