package com.dalrolio.ecg.chatui.activity;

import android.support.v7.app.AppCompatActivity;

import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.ecg.chatui.helper.GameAction;

/** A chat screen, the one in front while shown; a screen of pages (the game opens it) returns to the game on back and close. */
public abstract class BaseFragmentActivity extends AppCompatActivity {
    @Override
    protected void onResume() {
        super.onResume();
        ChatServiceController.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (ChatServiceController.currentActivity == this) ChatServiceController.currentActivity = null;
        super.onDestroy();
    }

    protected void onBack() {
        GameAction.showGameActivity(this, false);
    }

    protected void onClose() {
        GameAction.showGameActivity(this, true);
    }

    /** The action bar's choice switch changed (the pages' multiple choice). */
    protected void onChoice(boolean checked) {
    }
}
