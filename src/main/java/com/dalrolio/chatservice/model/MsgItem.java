package com.dalrolio.chatservice.model;

import android.content.Context;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.chatui.message.MessageExtra;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.chatservice.translate.TranslateHelper;

import java.util.ArrayList;
import java.util.Arrays;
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
    /** The game's notices, by post: reports, shares, alliance events and the other system kinds. */
    public static final int POST_BATTLE_REPORT = 1;
    public static final int POST_DETECT_REPORT = 2;
    public static final int POST_EQUIP_SHARE = 3;
    public static final int POST_ALLIANCE_JOIN = 4;
    public static final int POST_ALLIANCE_HELP = 5;
    public static final int POST_STEAL_FAILED = 7;
    public static final int POST_COORDINATE_SHARE = 8;
    public static final int POST_ALLIANCE_TASK = 10;
    public static final int POST_ALLIANCE_TREASURE = 11;
    public static final int POST_LOTTERY = 13;
    public static final int POST_SHOT = 14;
    public static final int POST_ALLIANCE_SKILL = 16;
    public static final int POST_ALLIANCE_OFFICER = 17;
    public static final int POST_DIALOG = 18;
    public static final int POST_NEW_BATTLE_REPORT = 19;
    public static final int POST_ALLIANCE_ALL = 20;
    public static final int POST_COMMON_SYS = 21;
    public static final int POST_GOLD_COIN_FOUNTAIN = 26;
    public static final int POST_SINGLE_CHAT_COMMON = 27;
    /** Posts this client shows; a message of any other post asks for a newer game. */
    private static final List<Integer> KNOWN_POSTS = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
            15, 16, 17, 18, 19, 20, 21, 26, 27, 31, 39, 40, 41, 50, 100, 200, 303, 501, 999999);
    private static final List<Integer> SYSTEM_POSTS = Arrays.asList(1, 2, 3, 4, 5, 7, 8, 10, 11, 13, 14, 16, 17, 18, 19, 21);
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
    /** The game link a system message opens (its popup's argument). */
    public String actionArgs;
    /** The text last shown for the message. */
    public String currentText;
    /** The coloured parts of a dialog message (see parseExtraDialogMsg). */
    public List<ColorFragment> descriptionColorFragmentList;
    /** What the row shows: the translation (by the player's choice or not), a translation under way. */
    public boolean hasTranslated;
    public boolean isTranslatedByForce;
    public boolean hasTranslatedByForce;
    public boolean isOriginalLangByForce;
    public boolean isTranslating;
    /** The sender's chat bubble (0: the plain one) and its text colour (-1: the bubble's own). */
    public int customChatBgId;
    public int customChatBgTextColor = -1;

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

    public boolean isTipMsg() {
        return post == POST_TIP;
    }

    /** A sticker of an emoji pack: "setId|emojId[|0|1]". */
    public boolean isNewEmojMsg() {
        return post == POST_EMOJI && msg != null && msg.matches("[^|\\[]+\\|[^|]+(\\|[01])?");
    }

    public String parseNewEmojName() {
        return "[" + LanguageManager.getLangByKey("132157") + "]";
    }

    public boolean isMemberAttributeMsg() {
        return post == POST_MEMBER_ATTRIBUTE;
    }

    public boolean isAllianceAll() {
        return post == POST_ALLIANCE_ALL;
    }

    /** A notice of the game rather than a player's words. */
    public boolean isSystemMessage() {
        return SYSTEM_POSTS.contains(post) || isRallyMessage() || isNewRallyMsg();
    }

    public boolean isCommonSys() {
        return post == POST_COMMON_SYS;
    }

    public boolean isCommonSysMsg() {
        return isCommonSys();
    }

    public static boolean isSupportCommon() {
        return true;
    }

    public boolean isStealFailedMessage() {
        return post == POST_STEAL_FAILED;
    }

    public boolean isBattleMsg() {
        return channelType == ChannelManager.CHANNEL_TYPE_BATTLE;
    }

    public boolean isSVIPMsg() {
        UserInfo user = getUser();
        return user != null && user.isSVIP();
    }

    public boolean isBattleReport() {
        return post == POST_BATTLE_REPORT;
    }

    public boolean isDetectReport() {
        return post == POST_DETECT_REPORT;
    }

    /** A battle report posted to the forum (media names the post). */
    public boolean isNewBattleReport() {
        return post == POST_NEW_BATTLE_REPORT;
    }

    public boolean isEquipMessage() {
        return post == POST_EQUIP_SHARE;
    }

    public boolean isAllianceTaskMessage() {
        return post == POST_ALLIANCE_TASK;
    }

    public boolean isAllianceTreasureMessage() {
        return post == POST_ALLIANCE_TREASURE;
    }

    /** A field of the treasure message ("colour|name key"), or "". */
    public String getAllianceTreasureInfo(int index) {
        String[] fields = msg == null ? new String[0] : msg.split("\\|");
        return index < fields.length ? fields[index] : "";
    }

    public boolean isAllianceHelpMessage() {
        return post == POST_ALLIANCE_HELP;
    }

    public boolean isAllianceJoinMessage() {
        return post == POST_ALLIANCE_JOIN;
    }

    public boolean isLotteryMessage() {
        return post == POST_LOTTERY;
    }

    public boolean isNeedParseDialog() {
        return post == POST_DIALOG;
    }

    public boolean isShotMessage() {
        return post == POST_SHOT;
    }

    public boolean isCordinateShareMessage() {
        return post == POST_COORDINATE_SHARE;
    }

    public boolean isAllianceSkillMessage() {
        return post == POST_ALLIANCE_SKILL;
    }

    public boolean isAllianceOfficerMessage() {
        return post == POST_ALLIANCE_OFFICER;
    }

    public boolean isVersionInvalid() {
        return !KNOWN_POSTS.contains(post);
    }

    public boolean isGoldCoinFountain() {
        return isGoldCoinFountain(post);
    }

    public static boolean isGoldCoinFountain(int post) {
        return post == POST_GOLD_COIN_FOUNTAIN;
    }

    public static boolean isSupportGoldCoin() {
        return true;
    }

    public boolean isSingleChatCommon() {
        return isSingleChatCommon(post);
    }

    public static boolean isSingleChatCommon(int post) {
        return post == POST_SINGLE_CHAT_COMMON;
    }

    public static boolean isSupportSingleChatCommon() {
        return true;
    }

    /**
     * A dialog message's text: its attachment {"dialog": key, "msgarr": [args], "colors": [{"color",
     * "dialogExtra"}]} as the language table words it; the coloured parts are kept.
     */
    public String parseExtraDialogMsg() {
        try {
            JSONObject json = JSON.parseObject(attachmentId);
            JSONArray args = json.getJSONArray("msgarr");
            String[] values = new String[args == null ? 0 : args.size()];
            for (int i = 0; i < values.length; i++) values[i] = args.getString(i);
            JSONArray colors = json.getJSONArray("colors");
            descriptionColorFragmentList = colors == null ? new ArrayList<ColorFragment>() : colors.toJavaList(ColorFragment.class);
            return LanguageManager.getLangByKey(json.getString("dialog"), values);
        } catch (Exception e) {
            return msg;
        }
    }

    /** A screenshot shared to the chat: its words. */
    public String parseShotMsg() {
        return LanguageManager.getLangByKey("132158", msg);
    }

    public boolean hasTranslated() {
        return hasTranslated && isTranslateMsgValid();
    }

    public boolean isTranslateMsgValid() {
        return !TextUtils.isEmpty(translateMsg);
    }

    /** The row shows the translation: there is one and the player has not asked for the original. */
    public boolean canShowTranslateMsg() {
        return isTranslateMsgValid() && !isOriginalLangByForce;
    }

    /** Only a player's written words are offered for translation. */
    public boolean canNotShowTranslateQuickActionMenu() {
        return TextUtils.isEmpty(msg) || !(post == POST_TEXT || isHornMessage());
    }

    /** Words without a letter (numbers, coordinates, emoji codes) need no translation. */
    public boolean neednotTranslate() {
        return msg == null || !msg.replaceAll("\\[[^\\]]*\\]", "").matches("(?s).*\\p{L}.*");
    }

    public boolean isOriginalSameAsTargetLang() {
        return TranslateHelper.isSameLang(originalLang, ConfigManager.getInstance().gameLang);
    }

    public String getOriginal() {
        return msg;
    }

    public String getCustomChatBgNormalName() {
        return customChatBgId > 0 ? "chat_bubble_" + customChatBgId + "_normal" : "";
    }

    public String getCustomChatBgPressedName() {
        return customChatBgId > 0 ? "chat_bubble_" + customChatBgId + "_pressed" : "";
    }

    public int getCustomChatBgId() {
        return customChatBgId;
    }

    public boolean isChatBgTextColorValid() {
        return customChatBgTextColor != -1 && customChatBgTextColor != -2;
    }

    public int getCustomChatBgTextColor() {
        return customChatBgTextColor;
    }

    private void save() {
        if (chatChannel != null) {
            DBManager.getInstance().updateMessage(this, chatChannel.getChatTable());
        }
    }
}
