/*
 * The plain player row; all its behaviour comes from BaseFriendItem.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IFriend;

public class FriendItem extends BaseFriendItem {
    public FriendItem(IFriend friend) {
        super(friend);
    }
}
