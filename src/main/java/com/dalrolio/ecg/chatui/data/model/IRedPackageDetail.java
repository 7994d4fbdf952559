package com.dalrolio.ecg.chatui.data.model;

import java.util.List;

/** A red package's detail as the game sends it: 1 props, 2 holiday, 3 paid; who sent it and who took a share. */
public interface IRedPackageDetail {
    String getId();

    int getStatus();

    int getType();

    int getReceiveMaxCount();

    int getReceivedCount();

    String getItemId();

    int getItemMaxCount();

    int getItemReceivedCount();

    int getReceiveCount();

    boolean hasReceive();

    boolean isValid();

    IRedPackageFriend getSender();

    List<IRedPackageFriend> getReceiverList();

    /** The sender or one receiver: the player, the package, when, how much. */
    interface IRedPackageFriend {
        IFriend getFriend();

        IRedPackageDetail getRedPackage();

        long getTime();

        int getReceiverCount();

        boolean isSender();
    }
}
