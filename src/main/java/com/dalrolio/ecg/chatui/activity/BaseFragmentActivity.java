package com.dalrolio.ecg.chatui.activity;

import android.support.v7.app.AppCompatActivity;

import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.ecg.chatui.helper.GameAction;

/** A chat screen of pages (the game opens it): back and close return to the game. */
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
