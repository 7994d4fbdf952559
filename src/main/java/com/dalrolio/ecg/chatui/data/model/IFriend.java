package com.dalrolio.ecg.chatui.data.model;

import java.util.List;

/** A player as the chat UI shows one (T: the user it wraps). */
public interface IFriend<T> {
    T getFriend();

    String getFriendId();

    String getName();

    boolean isSVip();

    String getVip();

    boolean isNpc();

    boolean isAccept();

    boolean isShield();

    void shieldFriend();

    void unShieldFriend();

    void acceptFriend();

    void refuseFriend();

    void createGroup(List<String> uids, int type);
}
