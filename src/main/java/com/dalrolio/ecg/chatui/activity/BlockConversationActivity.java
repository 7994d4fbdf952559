/*
 * Fills the shared list screen with the conversations of blocked players, turned into rows by
 * conversationRows, under the title from language key 101744. showActivity starts it from any
 * context.
 */
package com.dalrolio.ecg.chatui.activity;

import android.content.Context;
import android.content.Intent;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ConversationManager;

import java.util.List;

import io.reactivex.Single;

/** The list of the chats of blocked players. */
public class BlockConversationActivity extends ChatListActivity {
    public static void showActivity(Context context) {
        context.startActivity(new Intent(context, BlockConversationActivity.class));
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getLangByKey("101744");
    }

    @Override
    protected Single<List<Row>> query() {
        return conversationRows(ConversationManager.getInstance().querySingleBlockConversationList());
    }
}
