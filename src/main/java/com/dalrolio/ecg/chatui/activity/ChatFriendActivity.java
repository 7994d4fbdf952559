/*
 * Fills the shared list screen from the friend list, under the title from language key 176018.
 * Each friend becomes a row with the friend's name and the user channel looked up by the friend's
 * id.
 */
package com.dalrolio.ecg.chatui.activity;

import android.content.Context;
import android.content.Intent;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.ecg.chatui.manager.FriendManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendListView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/** The player's friends; a tap opens the chat with one. */
public class ChatFriendActivity extends ChatListActivity {
    public static void showActivity(Context context) {
        context.startActivity(new Intent(context, ChatFriendActivity.class));
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getLangByKey("176018");
    }

    @Override
    protected Single<List<Row>> query() {
        // The rows keep the order of the friend list; the mapping runs on whichever thread the
        // Single emits on.
        return FriendManager.getInstance().querySingleFriendList().map(new Function<IFriendListView, List<Row>>() {
            @Override
            public List<Row> apply(IFriendListView list) {
                List<Row> rows = new ArrayList<Row>();
                for (IFriendView friend : list.getFriendList()) {
                    // The tap handler in ChatListActivity later opens this channel.
                    rows.add(new Row(friend.getFriend().getName(), ChannelManager.getInstance().getChannel(ChannelManager.CHANNEL_TYPE_USER, friend.getFriend().getFriendId())));
                }
                return rows;
            }
        });
    }
}
