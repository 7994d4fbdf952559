package com.dalrolio.chatservice.chatui.video;

import android.app.Activity;

/** Plays one video over an activity. */
public interface IVideoPlayer {
    void showVideo(Activity activity, IVideoInfo info);

    /** Whether the video started. */
    boolean playVideo();

    void skipVideo();

    void stopVideo();

    void onResume();

    void onPause();
}
