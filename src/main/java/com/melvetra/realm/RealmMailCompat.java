package com.melvetra.realm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Prepares the game's mail decoration icons: every resumed activity of the game process retries
 * RealmDecorationIcons until its files have been downloaded and copied.
 */
final class RealmMailCompat implements Application.ActivityLifecycleCallbacks {
    static void install(Application application) {
        application.registerActivityLifecycleCallbacks(new RealmMailCompat());
    }

    @Override public void onActivityResumed(Activity activity) { RealmDecorationIcons.install(activity); }
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
