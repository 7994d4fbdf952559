/*
 * Made by BaseConversation.wrap for channel type 1; it adds nothing to BaseConversation.
 */
package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;

/** The alliance channel's conversation. */
public class AllianceConversation extends BaseConversation {
    public AllianceConversation(ChatChannel channel, boolean hasMore, boolean hasAtMessage) {
        super(channel, hasMore, hasAtMessage);
    }
}
