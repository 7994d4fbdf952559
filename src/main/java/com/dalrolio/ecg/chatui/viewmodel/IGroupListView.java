package com.dalrolio.ecg.chatui.viewmodel;

import java.util.List;

/** The rows of a list of group chats. */
public interface IGroupListView {
    List<IGroupView> getGroupList();
}
