/*
 * Opens the timeline screen of one topic theme. showActivity puts the theme's text in the
 * "theme_text" extra, and onCreate reads that extra back and shows it as the screen's title
 * through PlainScreen.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalrolio.timeline.model.TopicTheme;

/** A topic theme's timeline. */
public class MyTimelineActivity extends BaseActivity {
    static final String EXTRA_THEME_TEXT = "theme_text";

    public static void showActivity(Context context, TopicTheme theme) {
        Intent intent = new Intent(context, MyTimelineActivity.class);
        // With a null theme no extra is put, so onCreate reads null and the title stays empty.
        if (theme != null) {
            intent.putExtra(EXTRA_THEME_TEXT, theme.getText());
        }
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start a screen.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, getIntent().getStringExtra(EXTRA_THEME_TEXT));
    }
}
