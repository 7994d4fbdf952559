/*
 * Replaces an activity's whole content with a single text view that shows the given title
 * centered, at 20 sp.
 */
package com.dalrolio.timeline.view;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

/** A timeline screen that shows its title. */
class PlainScreen {
    static void show(Activity activity, CharSequence title) {
        TextView text = new TextView(activity);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        text.setText(title);
        activity.setContentView(text);
    }
}
