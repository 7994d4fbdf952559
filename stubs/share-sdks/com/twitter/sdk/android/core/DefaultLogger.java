// Stand-in for the Twitter kit (twitter-core, tweet-composer; not served by a registry): the members the app calls.
package com.twitter.sdk.android.core;

/** The kit's logger at a log level; the stand-in kit logs nothing. */
public class DefaultLogger implements Logger {
    public DefaultLogger(int level) {
    }
}
