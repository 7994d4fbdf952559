package com.dalrolio.chatservice.view;

import android.app.Activity;

import com.dalrolio.chatservice.chatui.log.SDKLog;

/** The presentation video's screen; it comes with the video issue, until then a request is only logged. */
public class AdMobVideoActivity extends Activity {
    private static final String TAG = "AdMobVideoActivity";

    public static void startActivity(Activity activity, String url, String localPath) {
        SDKLog.d(TAG, "presentation video not available yet: " + url + ", " + localPath);
    }
}
