/*
 * A plain player entry whose behaviour all comes from BaseFriend.
 */
package com.dalrolio.ecg.chatui.data.model.impl.friend;

import com.dalrolio.chatservice.model.UserInfo;

/** A player. */
public class Friend extends BaseFriend {
    public Friend(UserInfo user) {
        super(user);
    }
}
