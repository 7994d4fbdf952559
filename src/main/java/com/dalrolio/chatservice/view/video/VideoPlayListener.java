package com.dalrolio.chatservice.view.video;

/** What a video float view tells its player about the playback. */
public interface VideoPlayListener {
    void onPlayStart();

    void onPlayStop();

    void onPlayComplete();

    void onPlayError();

    void onPlayPrepared();
}
