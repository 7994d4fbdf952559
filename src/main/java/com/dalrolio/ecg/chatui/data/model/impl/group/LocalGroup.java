package com.dalrolio.ecg.chatui.data.model.impl.group;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.LocalConversation;

/** The local random room as a group: its channel is the room the chat server gave. */
public class LocalGroup extends BaseGroup {
    public LocalGroup() {
        super(ChannelManager.getInstance().getChannel(13, LocalConversation.getConversationId()));
    }

    @Override
    public int getType() {
        return TYPE_LOCAL_CHAT;
    }
}
