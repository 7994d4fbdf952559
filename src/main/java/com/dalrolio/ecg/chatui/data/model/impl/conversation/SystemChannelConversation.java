package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;

/** A system channel's conversation: the game's notices, which nobody answers. */
public abstract class SystemChannelConversation extends BaseConversation {
    protected SystemChannelConversation(ChatChannel channel, boolean hasMore) {
        super(channel, hasMore, false);
    }

    @Override
    public boolean isSendEnable() {
        return false;
    }
}
