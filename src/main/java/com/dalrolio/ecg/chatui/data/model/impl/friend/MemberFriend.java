package com.dalrolio.ecg.chatui.data.model.impl.friend;

import com.dalrolio.chatservice.model.UserInfo;

/** A player met as a member of a group or of the alliance. */
public class MemberFriend extends BaseFriend {
    public MemberFriend(UserInfo user) {
        super(user);
    }
}
