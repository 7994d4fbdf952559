// Stand-in for the Nanigans ad-tracking SDK (no registry serves it): it tracks nothing remotely and
// keeps what the app hands it.
package com.nanigans.android.sdk;

import android.app.Activity;

public class NanigansEventManager {
    private static final NanigansEventManager instance = new NanigansEventManager();

    public volatile boolean debug, trackingEnabled;
    public volatile String appId, userId;
    public volatile int launches;

    public static NanigansEventManager getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public void onActivityCreate(Activity activity, String fbAppId, int nanAppId) {
        appId = fbAppId + ":" + nanAppId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void trackAppLaunch() {
        launches++;
    }

    public void onDestroy() {
    }
}
