// Stand-in for the Twitter kit (twitter-core, tweet-composer; not served by a registry): the members the app calls.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
