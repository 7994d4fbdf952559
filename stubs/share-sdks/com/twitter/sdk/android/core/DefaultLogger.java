// Stand-in for the Twitter kit (twitter-core, tweet-composer; not served by a registry): the members the app calls.
package com.twitter.sdk.android.core;

import android.util.Log;

/** Logs at or above its level to the Android log. */
public class DefaultLogger implements Logger {
    private final int level;

    public DefaultLogger(int level) {
        this.level = level;
    }

    @Override
    public void d(String tag, String text) {
        if (level <= Log.DEBUG) Log.d(tag, text);
    }
}
