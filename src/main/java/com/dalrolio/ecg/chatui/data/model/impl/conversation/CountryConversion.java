/*
 * Presents the country channel as a conversation, handing the channel and its paging and mention
 * flags to BaseConversation unchanged.
 */
package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;

/** The country (kingdom) channel's conversation. */
public class CountryConversion extends BaseConversation {
    public CountryConversion(ChatChannel channel, boolean hasMore, boolean hasAtMessage) {
        super(channel, hasMore, hasAtMessage);
    }
}
