package com.dalrolio.chatservice.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** The launch video's surface: it fills the whole screen whatever the video's aspect ratio. */
public class FullScreenVideoView extends VideoView {
    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
