/*
 * Adds nothing to SystemChannelConversation, so sending stays off and no mention flag exists; only
 * the paging flag is passed in.
 */
package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;

/** The country system channel's conversation. */
public class CountrySystemConversation extends SystemChannelConversation {
    public CountrySystemConversation(ChatChannel channel, boolean hasMore) {
        super(channel, hasMore);
    }
}
