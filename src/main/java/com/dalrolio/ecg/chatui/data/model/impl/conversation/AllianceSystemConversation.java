/*
 * Made by BaseConversation.wrap for channel type 8, on SystemChannelConversation, with no mention
 * flag.
 */
package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;

/** The alliance system channel's conversation. */
public class AllianceSystemConversation extends SystemChannelConversation {
    public AllianceSystemConversation(ChatChannel channel, boolean hasMore) {
        super(channel, hasMore);
    }
}
