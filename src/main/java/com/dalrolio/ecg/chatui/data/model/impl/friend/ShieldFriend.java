/*
 * Always reports itself as shielded. Unshielding passes its friend id to FriendManager, which does
 * the work.
 */
package com.dalrolio.ecg.chatui.data.model.impl.friend;

import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.ecg.chatui.manager.FriendManager;

/** A player the player shielded, who can be unshielded. */
public class ShieldFriend extends BaseFriend {
    public ShieldFriend(UserInfo user) {
        super(user);
    }

    @Override
    public boolean isShield() {
        return true;
    }

    @Override
    public void unShieldFriend() {
        // Only the friend id is passed on; this object itself is left unchanged.
        FriendManager.getInstance().unShieldFriend(getFriendId());
    }
}
