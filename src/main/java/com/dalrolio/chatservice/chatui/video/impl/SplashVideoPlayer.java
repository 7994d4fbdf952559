package com.dalrolio.chatservice.chatui.video.impl;

import com.dalrolio.chatservice.chatui.video.SplashVideoManager;
import com.dalrolio.chatservice.view.video.FullScreenVideoFloatView;

/**
 * The launch video's player: the full-screen float view over the game activity, skippable once its
 * countdown (the video info's skip duration, in seconds) has run out; the manager hears when it ends.
 */
public class SplashVideoPlayer extends BaseVideoPlayer {
    private final SplashVideoManager manager;

    public SplashVideoPlayer(SplashVideoManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean playVideo() {
        boolean playing = super.playVideo();
        if (playing && mIVideoInfo.isSkipEnable()) {
            countDown(mPlayerView, mIVideoInfo.getSkipDuration());
        }
        return playing;
    }

    private void countDown(final FullScreenVideoFloatView view, final int seconds) {
        if (view != mPlayerView) {
            return;
        }
        view.setSkipDuration(seconds);
        if (seconds > 0) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countDown(view, seconds - 1);
                }
            }, 1000);
        }
    }

    @Override
    public void onVideoPlayFinish() {
        manager.onSplashVideoFinish();
    }
}
