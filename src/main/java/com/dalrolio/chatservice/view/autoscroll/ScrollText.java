package com.dalrolio.chatservice.view.autoscroll;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** A horn's words running along one line (a marquee) in the horn banner of one channel. */
public class ScrollText extends TextView {
    private int channelType;

    public ScrollText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    /** The marquee runs while the view is selected. */
    public void setScrolling(boolean scrolling) {
        setSelected(scrolling);
    }
}
