/*
 * Fills the shared list screen from the group list, under the title from language key 132162. Each
 * group becomes a row with the group's name and its wrapped object as the row's channel.
 */
package com.dalrolio.ecg.chatui.activity;

import android.content.Context;
import android.content.Intent;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.ecg.chatui.manager.GroupManager;
import com.dalrolio.ecg.chatui.viewmodel.IGroupListView;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/** The player's group chats; a tap opens one. */
public class GroupListActivity extends ChatListActivity {
    public static void showActivity(Context context) {
        context.startActivity(new Intent(context, GroupListActivity.class));
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getLangByKey("132162");
    }

    @Override
    protected Single<List<Row>> query() {
        return GroupManager.getInstance().querySingleGroupList().map(new Function<IGroupListView, List<Row>>() {
            @Override
            public List<Row> apply(IGroupListView list) {
                List<Row> rows = new ArrayList<Row>();
                for (IGroupView group : list.getGroupList()) {
                    // The cast expects every group to wrap a ChatChannel, which a tap then opens;
                    // an object of another type fails the Single.
                    rows.add(new Row(group.getGroup().getName(), (ChatChannel) group.getGroup().getGroup()));
                }
                return rows;
            }
        });
    }
}
