/*
 * Sends the device's push registration to the push-info server as a URL-encoded form POST. The
 * four public upload methods differ only in the platform code they pass and in whether a second id
 * is sent, and each one funnels into upload. upload reads the current user id on the caller's
 * thread, then posts on a new thread. Failures are logged and never reported back, so callers get
 * no result.
 */
package com.dalrolio.chatservice.push;

import android.util.Log;

import com.dalrolio.chatservice.model.UserManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Tells the push-info server which push registration this player's device has (platform, ids and
 * the registration reason), so the game's pushes reach it. Each upload runs on its own thread.
 */
public class PushInfoManager {
    private static final String TAG = "PushInfoManager";
    private static final String URL = "https://push.example/push/info";

    public static void uploadGoogleGcmPush(String registerId, String reason) {
        upload("gcm", registerId, "", reason);
    }

    /**
     * Baidu is the only platform here with a second id; the others send an empty pushUserId.
     */
    public static void uploadBaiduPush(String channelId, String userId, String reason) {
        upload("baidu", channelId, userId, reason);
    }

    public static void uploadAmazonPush(String registerId, String reason) {
        upload("adm", registerId, "", reason);
    }

    public static void uploadGoogleFcmPush(String token, String reason) {
        upload("fcm", token, "", reason);
    }

    private static void upload(final String platform, final String token, final String pushUserId, final String reason) {
        // The uid is read before the thread starts, so the upload belongs to the user who was
        // current at call time, even if that changes before the request runs.
        final String uid = UserManager.getInstance().getCurrentUserId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // platform is always one of the fixed codes above, so it is joined as it is;
                    // the other values go through encode, which turns null into an empty field.
                    String form = "uid=" + encode(uid) + "&platform=" + platform + "&token=" + encode(token)
                            + "&pushUserId=" + encode(pushUserId) + "&reason=" + encode(reason);
                    HttpURLConnection connection = (HttpURLConnection) new URL(URL).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Closing the stream completes the body before getResponseCode sends the
                    // request and waits for the answer.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.getBytes("UTF-8"));
                    }
                    Log.d(TAG, "upload " + platform + ": " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    // Any error, whether from the network or from encoding, ends here and is not
                    // retried.
                    Log.e(TAG, "upload " + platform + " failed", e);
                }
            }
        }, "Push info upload").start();
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
