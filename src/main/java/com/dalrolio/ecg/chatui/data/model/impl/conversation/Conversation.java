package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;

/** A one-to-one chat or a group (or any other channel's conversation). */
public class Conversation extends BaseConversation {
    public Conversation(ChatChannel channel, boolean hasMore, boolean hasAtMessage) {
        super(channel, hasMore, hasAtMessage);
    }

    public Conversation(ChatChannel channel) {
        this(channel, false, false);
    }
}
