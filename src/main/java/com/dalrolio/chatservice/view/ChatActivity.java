package com.dalrolio.chatservice.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrolio.chatservice.controller.ChatServiceController;

/** The older chat screen: holds the chat fragment, opened on the channel type of its intent. */
public class ChatActivity extends Activity {
    public static final String EXTRA_CHANNEL_TYPE = "channelType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatServiceController.currentActivity = this;
        // A recreated screen keeps its restored fragment and the channel shown before.
        if (savedInstanceState == null) {
            int channelType = getIntent().getIntExtra(EXTRA_CHANNEL_TYPE, 0);
            ChatServiceController.setCurrentChannelType(channelType == 1 ? 1 : 0);
            getFragmentManager().beginTransaction().add(android.R.id.content, new ChatFragment()).commit();
            getFragmentManager().executePendingTransactions();
        }
    }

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

    /** Brings the game screen back to the front and closes the chat. */
    public void exitToHost() {
        if (ChatServiceController.hostClass != null) {
            Intent intent = new Intent(this, ChatServiceController.hostClass);
            // CLEAR_TOP with SINGLE_TOP reuses the game screen under the chat instead of starting
            // a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }
}
