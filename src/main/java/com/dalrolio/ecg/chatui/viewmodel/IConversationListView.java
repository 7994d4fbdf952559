package com.dalrolio.ecg.chatui.viewmodel;

import java.util.List;

/** The rows of a conversation list. */
public interface IConversationListView {
    List<IConversationView> getConversationList();
}
