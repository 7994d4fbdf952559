package com.dalrolio.ecg.chatui.activity;

import android.content.Context;
import android.content.Intent;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/** The list of the chats with moderators. */
public class ModConversationActivity extends ChatListActivity {
    public static void showActivity(Context context) {
        context.startActivity(new Intent(context, ModConversationActivity.class));
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getLangByKey("132000");
    }

    @Override
    protected Single<List<Row>> query() {
        return ConversationManager.getInstance().querySingleModConversationList().map(new Function<IConversationListView, List<Row>>() {
            @Override
            public List<Row> apply(IConversationListView list) {
                List<Row> rows = new ArrayList<Row>();
                for (IConversationView conversation : list.getConversationList()) {
                    rows.add(new Row(conversation.getTitle(), (ChatChannel) conversation.getConversation().getConversation()));
                }
                return rows;
            }
        });
    }
}
