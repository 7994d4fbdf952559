/*
 * Wraps Twitter Kit login for an activity. initialize configures the SDK with the app keys and
 * stores a TwitterAuthClient and a weak reference to the activity; both static fields stay null
 * until it runs, so it must come first. wakeUpSession starts authorization on that activity and
 * forwards the outcome to a Callback. The host activity must pass its onActivityResult calls here
 * so the auth client receives the login result and can fire that callback.
 */
package com.mellaren.of.twitter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.lang.ref.WeakReference;

public class TwitterSdk {
    private static final String TAG = "TwitterSdk";

    /**
     * Weak so this static field does not keep a finished activity alive; get() can return null,
     * which checkActivity rejects.
     */
    private static WeakReference<Activity> sActivityRef;
    private static final String API_KEY = "YOUR_TWITTER_API_KEY";
    private static final String SECRET_KEY = "YOUR_TWITTER_SECRET_KEY";
    private static TwitterAuthClient sAuthClient;

    public static void initialize(Activity act) {
        // Enables debug-level SDK logging.
        TwitterConfig config = new TwitterConfig.Builder(act)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(API_KEY, SECRET_KEY))
                .debug(true)
                .build();
        Twitter.initialize(config);

        // Login
        sAuthClient = new TwitterAuthClient();
        sActivityRef = new WeakReference<>(act);
    }

    /**
     * 发起 Twitter 授权，授权成功时 success 回调
     * 授权失败或出错时 failure 回调
     */
    public static void wakeUpSession(final Callback callback) {
        // Validation failures are thrown and caught below, so a finished or collected activity
        // reaches the caller as failure() rather than an exception.
        try {
            checkCallback(callback);
            checkActivity(sActivityRef.get());

            // On success the caller receives only the session from result.data.
            sAuthClient.authorize(sActivityRef.get(),new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    if (callback != null) {
                        callback.success(result.data);
                    }
                }

                @Override
                public void failure(TwitterException exception) {
                    if (callback != null) {
                        callback.failure();
                    }
                }
            });
        }catch (Exception e){
            if (callback != null) {
                callback.failure();
            }
        }


    }

    /**
     * True only when a session exists, carries an auth token and that token has not expired.
     */
    private static boolean isSessionValid(TwitterSession session) {
        return session != null && (session.getAuthToken() != null) && (!session.getAuthToken().isExpired());
    }

    public static interface Callback {
        void success(TwitterSession session);

        void failure();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the auth client's request code are forwarded; other activity
        // results pass through untouched.
        if(requestCode == sAuthClient.getRequestCode()) {
            sAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Thrown so wakeUpSession's catch can report the problem; with a null callback nothing is
     * reported.
     */
    private static void checkCallback(Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback is null!!!");
        }
    }

    /**
     * Thrown so wakeUpSession's catch turns a missing or finishing activity into failure().
     */
    private static void checkActivity(Activity act) {
        if (act == null || act.isFinishing()) {
            throw new IllegalArgumentException("Activity is null or finish!!!");
        }
    }
}
