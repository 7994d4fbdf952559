/*
 * Coordinates the splash video. A SplashVideoStore holds persisted settings and the downloaded
 * file, and the strategy and info objects are built on top of it. A fresh SplashVideoPlayer is
 * made on each playSplashVideo call. That call records the activity and creates the Handler that
 * downloadSplashVideo, addSplashFinishListener and onSplashVideoFinish rely on, so it has to run
 * first. The volatile played flag is shared with runnables on the native GL thread, which report
 * start or finish to native code.
 */
package com.dalrolio.chatservice.chatui.video;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.chatui.video.impl.SplashVideoInfo;
import com.dalrolio.chatservice.chatui.video.impl.SplashVideoPlayer;
import com.dalrolio.chatservice.chatui.video.impl.SplashVideoStore;
import com.dalrolio.chatservice.chatui.video.impl.SplashVideoStrategy;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SplashVideoManager {
    private static final String TAG = "SplashVideoManager";

    private Activity mGameActivity;
    private IVideoPlayer mSplashPlayer;
    private IVideoStore mSplashStore;
    private IVideoStrategy mSplashStrategy;
    private IVideoInfo mSplashInfo;
    /**
     * Volatile because it is read inside runnables posted to the GL thread while it is written on
     * the calling thread.
     */
    private volatile boolean mSplashPlayed = false;
    /**
     * Touched only from runnables posted to mHandler, so adding and draining happen on that
     * handler's thread.
     */
    private List<Listener> mListeners = new ArrayList<>();
    private Handler mHandler;

    /**
     * The store must exist first because both the strategy and the info take it.
     */
    public SplashVideoManager() {
        mSplashStore = new SplashVideoStore();

        mSplashStrategy = new SplashVideoStrategy(mSplashStore);

        mSplashInfo = new SplashVideoInfo(UIManager.getContext(), mSplashStrategy, mSplashStore);
    }

    public boolean isSplashEnable() {
        return mSplashInfo.isCanPlay();
    }

    public void setSplashEnable(boolean enable) {
        mSplashStore.setEnable(UIManager.getContext(), enable);
    }

    public String getSplashSkipUrl() {
        return mSplashInfo.getSkipUrl();
    }

    public void setSplashSkipUrl(String skipUrl) {
        if (TextUtils.isEmpty(skipUrl))
            return;

        mSplashStore.setSkipUrl(UIManager.getContext(), skipUrl);
    }

    public void setStrategy(int minPlayInterval, int maxPlayInterval) {
        mSplashStore.setPlayInterval(UIManager.getContext(), minPlayInterval, maxPlayInterval);
    }

    public void downloadSplashVideo(String splashUrl, String splashMD5) {
        if (TextUtils.isEmpty(splashUrl) || TextUtils.isEmpty(splashMD5)) {
            return;
        }

        SDKLog.d(TAG, "downloadSplashVideo url:" + splashUrl + ", md5:" + splashMD5);

        // Downloads only when the activity recorded by the last playSplashVideo call passes
        // UIManager.checkActivity.
        if (UIManager.checkActivity(mGameActivity)) {
            mSplashStore.download(mGameActivity.getApplication(), splashUrl, splashMD5);
        }
    }

    public void playSplashVideo(Activity activity) {
        SDKLog.d(TAG, "playSplashVideo");

        try {
            this.mGameActivity = activity;
            // Bound to the looper of the thread calling playSplashVideo; listener work later runs
            // there.
            mHandler = new Handler();

            // Stops and drops any earlier player so a second call doesn't leave an old view on
            // screen.
            releaseSplashPlayer();

            mSplashPlayer = new SplashVideoPlayer(this);

            mSplashPlayer.showVideo(activity, mSplashInfo);

            // True only when the player had a view to start; the store is marked played only then.
            mSplashPlayed = mSplashPlayer.playVideo();

            SDKLog.d(TAG, "splashPlayed:" + mSplashPlayed);

            if (mSplashPlayed) {
                mSplashStore.setPlayed(mGameActivity.getApplication(), true);
            }

            // The call count rises on every call that gets this far, whether or not the video
            // played; an exception earlier skips it.
            int playCount = mSplashStore.getPlayCallCount(mGameActivity.getApplication());
            mSplashStore.setPlayCallCount(mGameActivity.getApplication(), playCount + 1);
        } catch (Exception e) {
            SDKLog.e(TAG, "playSplashVideo err:", e);
        }
    }

    public void notifyGameSplashVideoStart() {
        SDKLog.d(TAG, "notifyGameSplashVideoStart");

        // The flag is read when the runnable runs on the GL thread, not when it is posted.
        ECGNativeJniAdapter.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mSplashPlayed) {
                    ECGNativeJniAdapter.startPlayLaunchVideo();
                } else {
                    ECGNativeJniAdapter.playLaunchVideoFinish();
                }
            }
        });
    }

    public void onSplashVideoFinish() {
        SDKLog.d(TAG, "onSplashVideoFinish");

        // Cleared before notifying, so a later notifyGameSplashVideoStart reports finish instead
        // of start.
        mSplashPlayed = false;

        ECGNativeJniAdapter.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ECGNativeJniAdapter.playLaunchVideoFinish();
            }
        });

        // Each listener is called once and then removed, so it must be added again to hear a later
        // finish.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<Listener> iterator = mListeners.iterator(); iterator.hasNext(); ) {
                    Listener next = iterator.next();
                    if (next != null) {
                        next.onSplashFinish();
                    }
                    iterator.remove();
                }
            }
        });
    }

    public boolean isSplashPlayed() {
        return mSplashPlayed;
    }

    /**
     * Posted to the same handler as the finish drain, so a listener added after a finish waits for
     * the next one; duplicates are skipped by equals.
     */
    public void addSplashFinishListener(final Listener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mListeners.contains(listener)) {
                    mListeners.add(listener);
                }
            }
        });
    }

    public void onResume() {
        if (mSplashPlayer != null) {
            mSplashPlayer.onResume();
        }
    }

    public void onPause() {
        if (mSplashPlayer != null) {
            mSplashPlayer.onPause();
        }
    }

    private void releaseSplashPlayer() {
        if (mSplashPlayer != null) {
            mSplashPlayer.stopVideo();
            mSplashPlayer = null;
        }
    }

    public interface Listener {
        void onSplashFinish();
    }
}
