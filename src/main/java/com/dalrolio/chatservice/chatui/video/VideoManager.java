/*
 * Single shared holder for the splash and ad managers, created lazily when the nested Instance
 * class is first loaded by getInstance, which the JVM does once. Lifecycle calls are forwarded
 * only to the splash manager.
 */
package com.dalrolio.chatservice.chatui.video;

public class VideoManager {
    private static final String TAG = "VideoManager";

    private SplashVideoManager mSplashManager;
    private AdMobManager mAdMobManger;

    public static VideoManager getInstance() {
        return Instance.instance;
    }

    private VideoManager() {
        mSplashManager = new SplashVideoManager();
        mAdMobManger = new AdMobManager();
    }

    private static class Instance {
        public final static VideoManager instance = new VideoManager();
    }

    public SplashVideoManager getSplashManager() {
        return mSplashManager;
    }

    public AdMobManager getAdMobManger() {
        return mAdMobManger;
    }

    public void onResume() {
        if (mSplashManager != null) {
            mSplashManager.onResume();
        }
    }

    public void onPause() {
        if (mSplashManager != null) {
            mSplashManager.onPause();
        }
    }
}
