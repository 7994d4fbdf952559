// Stand-in for the VK SDK 1.x (com.vk.sdk; the served 1.6.x differs in the members the app calls): those members only.
package com.vk.sdk;

/** Hears of every change of the current token once tracking. */
public abstract class VKAccessTokenTracker {
    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        VKSdk.trackers.add(this);
    }
}
