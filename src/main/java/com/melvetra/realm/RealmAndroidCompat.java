/*
 * Keeps RealmService bound while any activity is started, and unbinds it 30 seconds after the last
 * one stops. On API 35 and above it also pads each new activity's content view by the system bar,
 * cutout and keyboard insets. install registers one instance for every activity. Lifecycle
 * callbacks, the service connection and the idle runnable all run on the main thread, so the
 * visible set and the bound flag are shared between them without locking.
 */
package com.melvetra.realm;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

final class RealmAndroidCompat implements Application.ActivityLifecycleCallbacks {
    private final Application app;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The identity-based set counts each activity instance once, whatever its equals does.
     */
    private final Set<Activity> visible = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Holds the result of bindService, so a failed bind leaves it false and the next started
     * activity tries again.
     */
    private boolean bound;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder service) { }
        @Override public void onServiceDisconnected(ComponentName name) { }
        // A dead binding is unbound first, because bind() returns early while bound is still true,
        // and is then re-created if an activity is still on screen.
        @Override public void onBindingDied(ComponentName name) {
            release();
            if (!visible.isEmpty()) bind();
        }
    };
    private final Runnable idle = new Runnable() {
        @Override public void run() {
            // Rechecks at run time, so a release never happens while an activity is visible.
            if (visible.isEmpty()) release();
        }
    };

    private RealmAndroidCompat(Application app) { this.app = app; }

    static void install(Application app) {
        app.registerActivityLifecycleCallbacks(new RealmAndroidCompat(app));
    }

    private void bind() {
        if (bound) return;
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bound = app.bindService(new Intent(app, RealmService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void release() {
        if (!bound) return;
        app.unbindService(connection);
        bound = false;
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT < 35) return;
        View content = activity.findViewById(android.R.id.content);
        if (content == null) return;

        // The original padding is captured once, so each inset pass adds to the base values
        // instead of piling on top of earlier passes.
        int left = content.getPaddingLeft();
        int top = content.getPaddingTop();
        int right = content.getPaddingRight();
        int bottom = content.getPaddingBottom();
        content.setOnApplyWindowInsetsListener((view, insets) -> {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars() |
                    WindowInsets.Type.displayCutout());
            Insets keyboard = insets.getInsets(WindowInsets.Type.ime());
            // The bottom edge takes the larger of bar and keyboard, not their sum: a 48 px
            // navigation bar with an 800 px keyboard adds 800.
            view.setPadding(
                    left + bars.left,
                    top + bars.top,
                    right + bars.right,
                    bottom + Math.max(bars.bottom, keyboard.bottom));
            // Consuming the insets stops child views from applying them again.
            return WindowInsets.CONSUMED;
        });
        // Asks for an inset pass right away, so the padding is set before the first change
        // arrives.
        content.requestApplyInsets();
    }

    @Override public void onActivityStarted(Activity activity) {
        visible.add(activity);
        // An activity that starts within 30 seconds cancels the pending release and keeps the
        // existing binding.
        main.removeCallbacks(idle);
        bind();
    }

    @Override public void onActivityStopped(Activity activity) {
        visible.remove(activity);
        // Only the last activity to stop schedules the idle release.
        if (visible.isEmpty()) main.postDelayed(idle, 30_000L);
    }

    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    /**
     * Removal on destroy as well keeps the set from holding an activity that is gone.
     */
    @Override public void onActivityDestroyed(Activity activity) { visible.remove(activity); }
}
