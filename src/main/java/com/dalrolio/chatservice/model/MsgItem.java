package com.dalrolio.chatservice.model;

import android.content.Context;

import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.chatui.message.MessageExtra;
import com.dalrolio.chatservice.model.db.DBManager;

import java.util.List;

/** One chat message as the chat screen shows it. */
public class MsgItem {
    /** The kinds of message, by post: text, horn, rallies and game shares, red package, tip, member attributes, sticker, voice. */
    public static final int POST_TEXT = 0;
    public static final int POST_HORN = 6;
    public static final int POST_RALLY = 9;
    public static final int POST_RED_PACKAGE = 12;
    public static final int POST_NEW_RALLY = 31;
    public static final int POST_GAME_SHARE = 41;
    public static final int POST_LORD_SHOWDOWN = 50;
    public static final int POST_TIP = 100;
    public static final int POST_MEMBER_ATTRIBUTE = 200;
    public static final int POST_EMOJI = 303;
    public static final int POST_VOICE = 501;
    /** Red-package states: 0 taken, 1 not yet opened, 2 none left, 3 finished (expired), 4 not allowed. */
    public static final int RED_PACKAGE_UNHANDLED = 1;
    public static final int RED_PACKAGE_FINISHED = 3;
    /** A red package that is not opened within a day has finished. */
    private static final int RED_PACKAGE_LIFETIME = 24 * 3600;

    public String uid;
    public String name;
    public String msg;
    public String originalMsg;
    /** 0 kingdom/country, 1 alliance. */
    public int channelType;
    public int post;
    /** Seconds since the epoch. */
    public int createTime;
    /** When the player sent it (seconds); with the sender's uid it names the player's own message until the server's copy comes back. */
    public int sendLocalTime;
    public int sequenceId;
    /** 0 sending, 1 failed, 2 sent. */
    public int sendState;
    public boolean isSelfMsg;
    public boolean isNewMsg;
    public String localUuid;
    /** The id of what the message carries (a red packet, a picture, ...). */
    public String attachmentId;
    public String media;
    public List<InputAtContent> inputAtList;
    public ChatChannel chatChannel;
    /** The language the message was written in, and its translation with that language. */
    public String originalLang;
    public String translateMsg;
    public String translatedLang;
    private MessageExtra messageExtra;
    /** A voice message's file: where it is kept here, its address and MD5 at the server, its length (seconds). */
    public String localFilePath;
    public String mediaUrl;
    public String mediaMd5;
    public int mediaDuration;
    public boolean isClicked;
    /** A red package's state (see RED_PACKAGE_*). */
    public int messageState;
    public String sendErrorCode;
    public int sendErrorBanTime;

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

    public MsgItem(String uid, boolean isNewMsg, boolean isSelfMsg, int channelType, int post, String msg, int sendLocalTime) {
        this.uid = uid;
        this.isNewMsg = isNewMsg;
        this.isSelfMsg = isSelfMsg;
        this.channelType = channelType;
        this.post = post;
        this.msg = msg;
        this.sendLocalTime = sendLocalTime;
    }

    /** The player's voice message, recorded at localPath, being sent. */
    public static MsgItem createVoiceItem(int channelType, String uid, String msg, String localPath, String md5, int duration) {
        int now = TimeManager.getInstance().getCurrentTime();
        MsgItem item = new MsgItem(uid, true, true, channelType, POST_VOICE, msg, now);
        item.createTime = now;
        item.localFilePath = localPath;
        item.mediaMd5 = md5;
        item.mediaDuration = duration;
        item.localUuid = java.util.UUID.randomUUID().toString();
        return item;
    }

    /** A horn (loudspeaker) message: post 6. */
    public boolean isHornMessage() {
        return post == POST_HORN;
    }

    /** Marked as the player's own, or sent from the current user's uid. */
    public boolean isSelfMsg() {
        if (isSelfMsg) return true;
        String currentUid = UserManager.getInstance().getCurrentUserId();
        return uid != null && !currentUid.isEmpty() && uid.equals(currentUid);
    }

    public boolean isAudioMessage() {
        return post == POST_VOICE;
    }

    public boolean isVoiceMessage() {
        return isAudioMessage();
    }

    public boolean isRedPackageMessage() {
        return post == POST_RED_PACKAGE;
    }

    public boolean isRallyMessage() {
        return post == POST_RALLY;
    }

    public boolean isNewRallyMsg() {
        return post == POST_NEW_RALLY;
    }

    public boolean isGameShareMessage() {
        return post == POST_GAME_SHARE;
    }

    public boolean isLordShowdownMessage() {
        return post == POST_LORD_SHOWDOWN;
    }

    /** The kind of row: 2 sticker, 3 red package, 4 tip, 6 voice, 8 member attributes, 0 text. */
    public int getMsgItemType(Context context) {
        switch (post) {
            case POST_EMOJI:
                return 2;
            case POST_RED_PACKAGE:
                return 3;
            case POST_TIP:
                return 4;
            case POST_VOICE:
                return 6;
            case POST_MEMBER_ATTRIBUTE:
                return 8;
            default:
                return 0;
        }
    }

    public UserInfo getUser() {
        return UserManager.getInstance().getUser(uid);
    }

    /** The sender's name as known to the chat, else the name the message came with. */
    public String getName() {
        UserInfo user = getUser();
        return user != null && user.userName != null && !user.userName.isEmpty() ? user.userName : name;
    }

    public String getHeadPic() {
        UserInfo user = getUser();
        return user != null ? user.headPic : "";
    }

    /** The sender's country banner (flag) name, or null. */
    public String getBannerIcon() {
        UserInfo user = getUser();
        return user != null ? user.banner : null;
    }

    /** The sender's moderator rank (0 none). */
    public int getGmod() {
        UserInfo user = getUser();
        return user != null ? user.gmod : 0;
    }

    public boolean isKingMsg() {
        UserInfo user = getUser();
        return user != null && user.isKing;
    }

    /** The player's own message just sent: named after the current user. */
    public void initUserForSendedMsg() {
        UserInfo user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            name = user.userName;
        }
    }

    /** An unopened red package older than its lifetime has finished. */
    public void handleRedPackageFinishState() {
        if (isRedPackageMessage() && messageState == RED_PACKAGE_UNHANDLED
                && createTime > 0 && TimeManager.getInstance().getCurrentTime() - createTime > RED_PACKAGE_LIFETIME) {
            updateMessageState(RED_PACKAGE_FINISHED);
        }
    }

    public void updateMessageState(int state) {
        messageState = state;
        save();
    }

    public void maskAsClick() {
        isClicked = true;
        save();
    }

    private void save() {
        if (chatChannel != null) {
            DBManager.getInstance().updateMessage(this, chatChannel.getChatTable());
        }
    }
}
