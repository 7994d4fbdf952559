package com.dalrolio.chatservice.chatui.video;

import android.graphics.Rect;
import android.net.Uri;

/**
 * Read-only description a player needs: whether playback is allowed, the source as Uri or path,
 * placement, skip settings and orientation.
 */
public interface IVideoInfo {
    boolean isCanPlay();

    Uri getVideoUri();
    String getVideoPath();

    Rect getVideoRect();

    String getSkipUrl();

    int getSkipDuration();

    boolean isSkipEnable();

    boolean isLandscape();
}
