/*
 * Holds one player and serves it to list rows: the friend itself, and its avatar drawn through
 * AvatarHelper.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.helper.AvatarHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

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

    @Override
    public void setAvatar(AvatarView avatarView) {
        AvatarHelper.setAvatar(avatarView, friend);
    }

    @Override
    public void showPlayer() {
    }

    /**
     * Every player is wrapped as a FriendItem, whatever kind of list it is in.
     */
    public static IFriendView wrap(IFriend friend) {
        return new FriendItem(friend);
    }
}
