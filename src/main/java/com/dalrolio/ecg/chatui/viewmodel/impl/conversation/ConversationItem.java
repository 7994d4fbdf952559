package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chatui.data.model.IConversation;

/** A one-to-one chat's row (or any other conversation's). */
public class ConversationItem extends BaseConversationItem {
    public ConversationItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }
}
