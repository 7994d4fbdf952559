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
    /** The id of what the message carries (a red packet, a picture, ...). */
    public String attachmentId;
    public ChatChannel chatChannel;
    /** The language the message was written in, and its translation with that language. */
    public String originalLang;
    public String translateMsg;
    public String translatedLang;

    public MsgItem() {
    }

    /** A horn (loudspeaker) message: post 6. */
    public boolean isHornMessage() {
        return post == 6;
    }

    /** Marked as the player's own, or sent from the current user's uid. */
    public boolean isSelfMsg() {
        if (isSelfMsg) return true;
        String currentUid = UserManager.getInstance().getCurrentUserId();
        return uid != null && !currentUid.isEmpty() && uid.equals(currentUid);
    }
}
