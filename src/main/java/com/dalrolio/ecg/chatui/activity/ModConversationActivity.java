/*
 * Lists the conversations with moderators on the ChatListActivity screen: the title is looked up
 * from LanguageManager by key, and query turns ConversationManager's moderator conversation list
 * into rows through the inherited conversationRows.
 */
package com.dalrolio.ecg.chatui.activity;

import android.content.Context;
import android.content.Intent;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ConversationManager;

import java.util.List;

import io.reactivex.Single;

/** The list of the chats with moderators. */
public class ModConversationActivity extends ChatListActivity {
    /**
     * Starts the screen with no extras from any context.
     */
    public static void showActivity(Context context) {
        context.startActivity(new Intent(context, ModConversationActivity.class));
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getLangByKey("132000");
    }

    @Override
    protected Single<List<Row>> query() {
        return conversationRows(ConversationManager.getInstance().querySingleModConversationList());
    }
}
