/*
 * Starts and fills the avatar picker screen: showActivity builds the intent for it, and onCreate
 * puts the picker's title on the screen through PlainScreen.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalrolio.timeline.R;

/** The avatar picker that a post's keyword opens. */
public class AvatarSelectActivity extends BaseActivity {
    public static void showActivity(Context context) {
        Intent intent = new Intent(context, AvatarSelectActivity.class);
        // Starting from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK. When the
        // caller is an Activity, the screen opens in that Activity's own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, getString(R.string.timeline_avatar_select));
    }
}
