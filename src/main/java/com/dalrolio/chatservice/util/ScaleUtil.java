package com.dalrolio.chatservice.util;

import android.util.TypedValue;
import android.content.Context;
import android.widget.TextView;

public class ScaleUtil {
    /** Density-independent pixels to pixels on this screen. */
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Scales the view's text size, in pixels, by the game's UI ratio. */
    public static void adjustTextSize(TextView textView, double ratio) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textView.getTextSize() * ratio));
    }
}
