package com.dalrolio.chatservice.chatui.video;

import android.content.Context;

/** When a video may play. */
public interface IVideoStrategy {
    boolean isCanPlay(Context context);
}
