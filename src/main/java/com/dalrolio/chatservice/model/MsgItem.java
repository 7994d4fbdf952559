package com.dalrolio.chatservice.model;

import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.chatui.message.MessageExtra;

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
    /** Seconds since the epoch when the player sent it. */
    public int sendLocalTime;
    /** A voice message's file on the voice host, its MD5, and the downloaded copy. */
    public String mediaUrl;
    public String mediaMd5;
    public String localFilePath;
    private MessageExtra messageExtra;

    public MsgItem() {
    }

    /** This build shows lord-showdown messages. */
    public static boolean isSupportLordShowndown() {
        return true;
    }

    /** The universal (post 39/40) format of this message, parsed once from its attachmentId; null for other messages. */
    public MessageExtra getMessageExtra() {
        if (messageExtra == null && CommonMessageHelper.isCommonMessage(this)) {
            messageExtra = new MessageExtra(this, msg, attachmentId);
        }
        return messageExtra;
    }

    /** Parses the format again on next use (after attachmentId changed). */
    public void invalidMessageExtra() {
        messageExtra = null;
    }

    /** A rally (build-up) message: post 9. */
    public boolean isRallyMessage() {
        return post == 9;
    }

    /** A rally message of the newer form: post 31. */
    public boolean isNewRallyMsg() {
        return post == 31;
    }

    /** A lord-showdown message: post 50, its data in attachmentId. */
    public boolean isLordShowdownMessage() {
        return post == 50;
    }

    /** A voice message: post 501. */
    public boolean isVoiceMessage() {
        return post == 501;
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
