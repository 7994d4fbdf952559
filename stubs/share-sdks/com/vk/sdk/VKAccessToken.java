// Stand-in for the VK SDK 1.x (com.vk.sdk; the served 1.6.x differs in the members the app calls): those members only.
package com.vk.sdk;

/** A VK user's access token. */
public class VKAccessToken {
    public final String accessToken;
    public final String userId;

    public VKAccessToken(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }
}
