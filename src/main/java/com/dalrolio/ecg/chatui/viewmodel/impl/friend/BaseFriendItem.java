package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

/** A player's row over the player. */
public abstract class BaseFriendItem implements IFriendView {
    protected final IFriend friend;

    protected BaseFriendItem(IFriend friend) {
        this.friend = friend;
    }

    @Override
    public IFriend getFriend() {
        return friend;
    }

    public static IFriendView wrap(IFriend friend) {
        return new FriendItem(friend);
    }
}
