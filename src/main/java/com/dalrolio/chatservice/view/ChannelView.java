package com.dalrolio.chatservice.view;

import android.widget.ListView;

import com.dalrolio.chatservice.model.ChatChannel;

/** One channel's message list on the chat screen. */
public class ChannelView {
    public final ChatChannel chatChannel;
    public final ListView messagesListView;
    private final MessagesAdapter adapter;

    public ChannelView(ChatChannel chatChannel, ListView messagesListView) {
        this.chatChannel = chatChannel;
        this.messagesListView = messagesListView;
        adapter = new MessagesAdapter(chatChannel);
        messagesListView.setAdapter(adapter);
    }

    /** Redraws the list from the channel's render data. */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
