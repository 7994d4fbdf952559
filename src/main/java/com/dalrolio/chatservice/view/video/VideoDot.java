package com.dalrolio.chatservice.view.video;

import android.os.SystemClock;

import com.dalrolio.chatservice.chatui.log.SDKLog;

/**
 * One playback's analytics point, logged under the tag "VideoDot" when it ends: how long the video
 * took to get ready and to show its first frame, and how long it was watched (ms, -1: never).
 */
public class VideoDot {
    private static final String TAG = "VideoDot";
    private long mInitTime = -1;
    private long mReadyTime = -1;
    private long mPlayTime = -1;

    public void init() {
        mInitTime = SystemClock.elapsedRealtime();
    }

    public void onReady() {
        mReadyTime = SystemClock.elapsedRealtime();
    }

    public void onPlay() {
        if (mPlayTime < 0) {
            mPlayTime = SystemClock.elapsedRealtime();
        }
    }

    public void dot() {
        long now = SystemClock.elapsedRealtime();
        SDKLog.i(TAG, "ready:" + since(mReadyTime) + ", firstFrame:" + since(mPlayTime) + ", watched:" + (mPlayTime < 0 ? -1 : now - mPlayTime));
    }

    private long since(long time) {
        return mInitTime < 0 || time < 0 ? -1 : time - mInitTime;
    }
}
