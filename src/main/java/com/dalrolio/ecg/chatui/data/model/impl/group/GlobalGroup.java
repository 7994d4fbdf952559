package com.dalrolio.ecg.chatui.data.model.impl.group;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.GlobalConversation;

/** The global random room as a group: its channel is the room the chat server gave. */
public class GlobalGroup extends BaseGroup {
    public GlobalGroup() {
        super(ChannelManager.getInstance().getChannel(12, GlobalConversation.getConversationId()));
    }

    @Override
    public int getType() {
        return TYPE_GLOBAL_CHAT;
    }
}
