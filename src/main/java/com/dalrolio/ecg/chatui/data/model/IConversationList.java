package com.dalrolio.ecg.chatui.data.model;

import java.util.List;

/** A list of conversations as a query answers it. */
public interface IConversationList {
    List<IConversation> getConversations();
}
