package com.dalrolio.chatservice.chatui.video.impl;

import android.content.Context;

import com.dalrolio.chatservice.chatui.video.IVideoStore;
import com.dalrolio.chatservice.chatui.video.IVideoStrategy;

/** The launch video plays while its store is switched on; the play-interval rules come with the video issue. */
public class SplashVideoStrategy implements IVideoStrategy {
    private final IVideoStore store;

    public SplashVideoStrategy(IVideoStore store) {
        this.store = store;
    }

    @Override
    public boolean isCanPlay(Context context) {
        return store.isEnable(context);
    }
}
