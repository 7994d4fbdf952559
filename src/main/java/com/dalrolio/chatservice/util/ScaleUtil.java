package com.dalrolio.chatservice.util;

import android.util.TypedValue;
import android.widget.TextView;

public class ScaleUtil {
    /** Scales the view's text size, in pixels, by the game's UI ratio. */
    public static void adjustTextSize(TextView textView, double ratio) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textView.getTextSize() * ratio));
    }
}
