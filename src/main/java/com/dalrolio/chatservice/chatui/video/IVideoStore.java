package com.dalrolio.chatservice.chatui.video;

import android.content.Context;
import android.net.Uri;

/** What is kept about one video: the downloaded file and its play settings. */
public interface IVideoStore {
    void setEnable(Context context, boolean enable);

    boolean isEnable(Context context);

    void setSkipUrl(Context context, String skipUrl);

    String getSkipUrl(Context context);

    /** The play-interval rule (config launchVideo intervalType, intervalValue), read by the strategy. */
    void setPlayInterval(Context context, int intervalType, int intervalValue);

    int getIntervalType(Context context);

    int getIntervalValue(Context context);

    void download(Context context, String url, String md5);

    void setPlayed(Context context, boolean played);

    /** Whether the stored video has played since it was downloaded. */
    boolean isPlayed(Context context);

    int getPlayCallCount(Context context);

    void setPlayCallCount(Context context, int count);

    void setVideoPath(Context context, String path);

    String getVideoPath(Context context);

    /** The downloaded file, or null while there is none. */
    Uri getVideoUri(Context context);
}
