// Stand-in for the Twitter kit (twitter-core, tweet-composer; not served by a registry): the members the app calls.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
