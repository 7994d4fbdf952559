/*
 * Downloads and plays an ad video identified by its URL. The one-argument playAdMobVideo moves
 * onto the game activity's UI thread and hands off to the Activity overload. That overload starts
 * a download through an AdMobVideoStore, which runs on AsyncTask's executor, and then opens
 * AdMobVideoActivity with the URL and whatever local path the store reports at that moment.
 */
package com.dalrolio.chatservice.chatui.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.chatui.video.impl.AdMobVideoStore;
import com.dalrolio.chatservice.view.AdMobVideoActivity;

public class AdMobManager {
    private static final String TAG = "AdMobManager";

    /**
     * The file-name segment uses the name=..&width=..&height=..&duration=.. form that
     * AdMobInfo.parse reads.
     */
    public static final String AD_MOB_URL = "https://assets.example/100001/video/presentation/name=AD-02&width=1280&height=720&duration=21.mp4";

    public void downloadAdMobVideo(String adMobUrl) {
        if (TextUtils.isEmpty(adMobUrl))
            return;

        SDKLog.d(TAG, "downloadSplashVideo url:" + adMobUrl);
        AdMobVideoStore adMobVideoStore = new AdMobVideoStore(adMobUrl);
        Context context = UIManager.getContext();
        // md5 is passed as null; AdMobVideoStore decides whether to fetch by comparing the saved
        // file name with the URL hash, not by checksum.
        adMobVideoStore.download(context, adMobUrl, null);
    }

    public void playAdMobVideo(final String adMobUrl) {
        final Activity activity = UIManager.getGameActivity();
        if (activity == null || activity.isFinishing())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playAdMobVideo(activity, adMobUrl);
            }
        });
    }

    public void playAdMobVideo(Activity activity, String adMobUrl) {
        SDKLog.d(TAG, "playAdMobVideo");

        try {
            SDKLog.d(TAG, "playAdMobVideo url:" + adMobUrl);

            if (TextUtils.isEmpty(adMobUrl)) {
                return;
            }

            downloadAdMobVideo(adMobUrl);

            AdMobVideoStore adMobVideoStore = new AdMobVideoStore(adMobUrl);
            // The download above runs in the background, so this path may be empty or point to an
            // earlier download rather than the file just requested.
            String adMobPath = adMobVideoStore.getVideoPath(activity);

            SDKLog.d(TAG, "playAdMobVideo adMobUrl:" + adMobUrl + ", adMobPath:" + adMobPath);

            AdMobVideoActivity.startActivity(activity, adMobUrl, adMobPath);
        } catch (Exception e) {
            SDKLog.e(TAG, "playSplashVideo err:", e);
        }
    }
}
