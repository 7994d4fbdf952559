package com.dalrolio.chatservice.model;

/** One chat message as the chat screen shows it. */
public class MsgItem {
    public String uid;
    public String name;
    public String msg;
    public String originalMsg;
    /** 0 kingdom/country, 1 alliance. */
    public int channelType;
    public int post;
    /** Seconds since the epoch. */
    public int createTime;
    public int sequenceId;
    /** 2 means sent. */
    public int sendState;
    public boolean isSelfMsg;
    public String localUuid;
    public ChatChannel chatChannel;

    public MsgItem() {
    }

    /** Marked as the player's own, or sent from the current user's uid. */
    public boolean isSelfMsg() {
        if (isSelfMsg) return true;
        String currentUid = UserManager.getInstance().getCurrentUserId();
        return uid != null && !currentUid.isEmpty() && uid.equals(currentUid);
    }
}
