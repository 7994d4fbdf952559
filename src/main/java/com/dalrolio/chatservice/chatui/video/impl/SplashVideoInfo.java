/*
 * Builds the launch video's description from a store and a strategy. The store supplies the file
 * and skip URL, and the strategy decides whether the video may play. Each getter that needs the
 * context returns null when it is null.
 */
package com.dalrolio.chatservice.chatui.video.impl;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import com.dalrolio.chatservice.chatui.video.IVideoInfo;
import com.dalrolio.chatservice.chatui.video.IVideoStore;
import com.dalrolio.chatservice.chatui.video.IVideoStrategy;

/** The launch video: full screen, portrait, skippable, playable when the strategy allows and the file is there. */
public class SplashVideoInfo implements IVideoInfo {
    private final Context context;
    private final IVideoStrategy strategy;
    private final IVideoStore store;

    public SplashVideoInfo(Context context, IVideoStrategy strategy, IVideoStore store) {
        this.context = context;
        this.strategy = strategy;
        this.store = store;
    }

    @Override
    public boolean isCanPlay() {
        // A null context gives false before either collaborator is consulted; both the strategy
        // and an existing file are required.
        return context != null && strategy.isCanPlay(context) && getVideoUri() != null;
    }

    @Override
    public Uri getVideoUri() {
        return context == null ? null : store.getVideoUri(context);
    }

    @Override
    public String getVideoPath() {
        return context == null ? null : store.getVideoPath(context);
    }

    /** Null: the whole screen. */
    @Override
    public Rect getVideoRect() {
        return null;
    }

    @Override
    public String getSkipUrl() {
        return context == null ? null : store.getSkipUrl(context);
    }

    @Override
    public int getSkipDuration() {
        // With 0, SplashVideoPlayer's countdown sets 0 and schedules no further ticks, so skipping
        // is possible at once.
        return 0;
    }

    @Override
    public boolean isSkipEnable() {
        return true;
    }

    @Override
    public boolean isLandscape() {
        return false;
    }
}
