/*
 * Made by BaseConversation.wrap for channel type 7; behaves exactly as BaseConversation.
 */
package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;

/** The battlefield channel's conversation. */
public class BattleConversion extends BaseConversation {
    public BattleConversion(ChatChannel channel, boolean hasMore, boolean hasAtMessage) {
        super(channel, hasMore, hasAtMessage);
    }
}
