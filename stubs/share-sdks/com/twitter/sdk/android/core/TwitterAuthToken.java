// Stand-in for the Twitter kit (twitter-core, tweet-composer; not served by a registry): the members the app calls.
package com.twitter.sdk.android.core;

/** An OAuth 1.0a user token; Twitter's user tokens do not expire. */
public class TwitterAuthToken {
    public final String token;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
    }

    public boolean isExpired() {
        return false;
    }
}
