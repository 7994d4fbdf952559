/*
 * Holds a query's conversations and hands the same list back; no copy is made, so changes to the
 * passed list show through.
 */
package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IConversationList;

import java.util.List;

public class ConversationList implements IConversationList {
    private final List<IConversation> conversations;

    public ConversationList(List<IConversation> conversations) {
        this.conversations = conversations;
    }

    @Override
    public List<IConversation> getConversations() {
        return conversations;
    }
}
