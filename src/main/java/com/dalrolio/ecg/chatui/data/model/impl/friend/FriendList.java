/*
 * Holds the list it is given without copying it, so getFriends returns that same list and changes
 * to it show through.
 */
package com.dalrolio.ecg.chatui.data.model.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;

import java.util.List;

public class FriendList implements IFriendList {
    private final List<IFriend> friends;

    public FriendList(List<IFriend> friends) {
        this.friends = friends;
    }

    @Override
    public List<IFriend> getFriends() {
        return friends;
    }
}
