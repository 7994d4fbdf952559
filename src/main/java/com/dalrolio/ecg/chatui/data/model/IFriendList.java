package com.dalrolio.ecg.chatui.data.model;

import java.util.List;

/** A list of friends as a query answers it. */
public interface IFriendList {
    List<IFriend> getFriends();
}
