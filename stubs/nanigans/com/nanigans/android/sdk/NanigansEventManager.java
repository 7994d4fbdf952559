// Stand-in for the Nanigans ad-tracking SDK (no registry serves it): it tracks nothing remotely and
// keeps the user the app names.
package com.nanigans.android.sdk;

import android.app.Activity;

public class NanigansEventManager {
    private static final NanigansEventManager instance = new NanigansEventManager();

    public volatile String userId;

    public static NanigansEventManager getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
    }

    public void onActivityCreate(Activity activity, String fbAppId, int nanAppId) {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void trackAppLaunch() {
    }

    public void onDestroy() {
    }
}
