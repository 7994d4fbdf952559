/*
 * Callbacks for message events: a message sent in a channel, a banner message, messages received
 * or loaded in a channel, and a channel's messages deleted.
 */
package com.dalrolio.chatservice.chatui.listener;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;

/** Hears of the chat's message events (see MessageWrapper). */
public interface MessageListener {
    void onMessageSend(ChatChannel channel, MsgItem msg);

    void onScrollText(MsgItem msg);

    void onReceive(ChatChannel channel);

    void onLoadMore(ChatChannel channel);

    void onMessageDelete(String channelId, int channelType);
}
