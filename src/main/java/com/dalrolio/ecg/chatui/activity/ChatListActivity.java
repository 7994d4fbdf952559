/*
 * Shows the rows from the subclass's query in a ListView, through an ArrayAdapter bound to a list
 * this screen owns. The query runs again on each resume and is disposed on pause, so the list
 * refreshes when the user comes back from a conversation. A tap opens the row's channel through
 * ChatActivityManager. Back only finishes this screen; close goes to the game through onClose.
 */
package com.dalrolio.ecg.chatui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatActivityManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * A list screen of the chat (moderators, blocked players, friends, groups): one row a
 * conversation, by its title; a tap opens it, and back from it comes here again.
 */
public abstract class ChatListActivity extends BaseFragmentActivity {
    /** A row: its title and the channel of its conversation. */
    protected static class Row {
        final CharSequence title;
        final ChatChannel channel;

        protected Row(CharSequence title, ChatChannel channel) {
            this.title = title;
            this.channel = channel;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows toString in the row's text view, so this is what the row
            // displays; a null title shows as "null".
            return String.valueOf(title);
        }
    }

    /**
     * The adapter's backing list: it is changed in place and never replaced, so the adapter always
     * sees the current rows.
     */
    private final List<Row> rows = new ArrayList<Row>();
    private ArrayAdapter<Row> adapter;
    private Disposable query;

    protected abstract String getScreenTitle();

    protected abstract Single<List<Row>> query();

    /** One row a conversation of the list, by its title. */
    protected static Single<List<Row>> conversationRows(Single<IConversationListView> query) {
        return query.map(new Function<IConversationListView, List<Row>>() {
            @Override
            public List<Row> apply(IConversationListView list) {
                List<Row> rows = new ArrayList<Row>();
                for (IConversationView conversation : list.getConversationList()) {
                    // Each conversation's wrapped object is cast to ChatChannel; an object of
                    // another type fails the Single with a ClassCastException.
                    rows.add(new Row(conversation.getTitle(), (ChatChannel) conversation.getConversation().getConversation()));
                }
                return rows;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_activity_list);
        Actionbar actionbar = (Actionbar) findViewById(R.id.ecg_chatui_actionbar);
        actionbar.setTitle(getScreenTitle());
        actionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ecg_chatui_actionbar_back) finish();
                else if (v.getId() == R.id.ecg_chatui_actionbar_close) onClose();
            }
        });
        ListView list = (ListView) findViewById(R.id.ecg_chatui_list);
        // Binds to rows by reference, with the given item layout and the id of its title view.
        adapter = new ArrayAdapter<Row>(this, R.layout.ecg_chatui_item_list, R.id.ecg_chatui_item_list_title, rows);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes rows directly, matching the adapter because both share the same
                // list.
                ChatChannel channel = rows.get(position).channel;
                ChatActivityManager.showChatActivity(ChatListActivity.this, WrapUtils.wrapConversationId(channel), WrapUtils.wrapConversationType(channel));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the Disposable, so the query can be stopped on pause; each result replaces all the
        // rows at once.
        query = query().subscribe(new Consumer<List<Row>>() {
            @Override
            public void accept(List<Row> found) {
                // clear and addAll keep the same list object the adapter holds.
                rows.clear();
                rows.addAll(found);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onPause() {
        // Disposing on pause drops any result that arrives after the screen has left the
        // foreground.
        query.dispose();
        super.onPause();
    }
}
