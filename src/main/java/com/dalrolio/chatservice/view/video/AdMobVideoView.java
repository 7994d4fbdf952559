package com.dalrolio.chatservice.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** The presentation video's surface: the video keeps its aspect ratio inside the screen. */
public class AdMobVideoView extends VideoView {
    public AdMobVideoView(Context context) {
        super(context);
    }

    public AdMobVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
