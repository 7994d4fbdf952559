// Stand-in for the Twitter kit (twitter-core, tweet-composer; not served by a registry): the members the app calls.
package com.twitter.sdk.android.core;

public interface Logger {
}
