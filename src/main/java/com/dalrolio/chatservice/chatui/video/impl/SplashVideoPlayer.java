package com.dalrolio.chatservice.chatui.video.impl;

import android.app.Activity;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.video.IVideoInfo;
import com.dalrolio.chatservice.chatui.video.IVideoPlayer;
import com.dalrolio.chatservice.chatui.video.SplashVideoManager;

/**
 * The launch video's player. The full-screen video view comes with the video issue; until then
 * nothing plays, so playVideo answers false and the game goes on at once.
 */
public class SplashVideoPlayer implements IVideoPlayer {
    private static final String TAG = "SplashVideoPlayer";
    private final SplashVideoManager manager;

    public SplashVideoPlayer(SplashVideoManager manager) {
        this.manager = manager;
    }

    @Override
    public void showVideo(Activity activity, IVideoInfo info) {
        SDKLog.d(TAG, "showVideo canPlay:" + info.isCanPlay());
    }

    @Override
    public boolean playVideo() {
        return false;
    }

    @Override
    public void skipVideo() {
        manager.onSplashVideoFinish();
    }

    @Override
    public void stopVideo() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
