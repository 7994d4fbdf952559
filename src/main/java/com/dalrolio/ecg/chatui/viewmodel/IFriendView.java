/*
 * A player's row that also gives back the player it was built from.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import com.dalrolio.ecg.chatui.data.model.IFriend;

/** A player's row. */
public interface IFriendView extends IAvatarView {
    IFriend getFriend();
}
