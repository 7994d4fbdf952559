package com.dalrolio.ecg.chatui.viewmodel;

import java.util.List;

/** The rows of a list of players. */
public interface IFriendListView {
    List<IFriendView> getFriendList();
}
