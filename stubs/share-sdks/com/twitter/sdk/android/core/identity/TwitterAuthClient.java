// Stand-in for the Twitter kit (twitter-core, tweet-composer; not served by a registry): the members the app calls.
// Sign-in through the Twitter app (single sign-on): without it on the device the callback hears
// "not installed"; with it, Twitter's authorization screen opens for a result that the activity
// hands back to onActivityResult (tk and ts on success).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final int REQUEST_CODE = 140;

    private final TwitterAuthConfig authConfig;
    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
        authConfig = Twitter.getConfig().authConfig;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        try {
            activity.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.failure(new TwitterException("Twitter is not installed"));
            return;
        }
        pending = callback;
        Intent intent = new Intent().setComponent(new ComponentName(TWITTER_PACKAGE, TWITTER_PACKAGE + ".SingleSignOnActivity"))
                .putExtra("ck", authConfig.getConsumerKey()).putExtra("cs", authConfig.getConsumerSecret());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("tk")) {
            callback.success(new Result<TwitterSession>(new TwitterSession(
                    new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts")))));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}
