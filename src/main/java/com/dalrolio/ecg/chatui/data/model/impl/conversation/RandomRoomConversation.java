package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;

/** A random room's conversation (global or local): joined on entering, its history not paged. */
public abstract class RandomRoomConversation extends BaseConversation {
    protected RandomRoomConversation(ChatChannel channel) {
        super(channel, false, false);
    }
}
