/*
 * Holds the keys passed to LanguageManager.getLangKey to fetch localized text, used for example by
 * RedPackageUIHelper for red-package titles and tips. Most values are numeric-looking id strings,
 * a few are word keys such as "confirm", and some are Chinese phrases used as keys. Values are not
 * unique: KEY_CREATE_GROUP and KEY_NEW_GROUP_CHAT both hold "132510".
 */
package com.dalrolio.ecg.chatui.language;

/**
 * 多语言key管理
 */
public class LanguageKey {
    /**
     * Each value must match an entry in the language data. Renaming a constant changes no text,
     * but changing a value changes which entry is read.
     */
    public static final String KEY_ALLIANCE =  "115000";
    public static final String KEY_COUNTRY =  "105300";
    public static final String KEY_OK =  "confirm";
    public static final String KEY_CANCEL =  "cancel_btn_label";
    public static final String KEY_QUIT_GROUP =  "105344";
    public static final String KEY_QUIT_GROUP_TIP =  "105350";
    public static final String KEY_BLOCK_MESSAGE =  "101744";
    /**
     * The "E" prefix is part of the key string and must be kept as written; KEY_NO_ALLIANCE_TIP
     * uses the same form.
     */
    public static final String KEY_E100076 =  "E100076";
    public static final String KEY_GLOBAL_CHAT =  "132281";
    public static final String KEY_LOCAL_CHAT =  "132280";
    public static final String KEY_CHAT =  "164322";
    public static final String KEY_MESSAGE =  "115791";
    public static final String KEY_MESSAGE_PUSH =  "132507";
    public static final String KEY_QUIT_GROUP_CHAT =  "132518";
    public static final String KEY_NOTIFY_R4 =  "105634";
    /**
     * The value is the Chinese phrase itself, not a numeric id, so the lookup uses that literal as
     * its key.
     */
    public static final String KEY_PROFILE =  "个人信息";
    public static final String KEY_JOIN_ALLIANCE =  "150473";
    public static final String KEY_ALL_MEMBER =  "115672";
    public static final String KEY_LORD_NAME =  "140247";
    public static final String KEY_OTHER =  "176018";
    public static final String KEY_MOD =  "132000";
    public static final String KEY_CUSTOM =  "132206";
    public static final String KEY_NAME =  "165222";
    public static final String KEY_RENAME =  "110001";
    public static final String KEY_RED_PACKAGE =  "104983";
    public static final String KEY_DELETE =  "115890";
    public static final String KEY_BUILD_UP =  "10200069";//建邦
    public static final String KEY_SHIELD =  "105312";//屏蔽
    public static final String KEY_UNSHIELD =  "105315";//取消屏蔽
    /**
     * These five keys are likewise the Chinese phrases themselves, identical to their trailing
     * comments.
     */
    public static final String KEY_CHAT_CLEAR =  "清空聊天记录";//清空聊天记录
    public static final String KEY_CHAT_PUSH =  "聊天消息推送";//聊天消息推送
    public static final String KEY_CHAT_MUTE =  "消息免打扰";//消息免打扰
    public static final String KEY_CHAT_TOP =  "设置置顶";//设置置顶
    public static final String KEY_CHAT_SHIELD =  "屏蔽此人";//屏蔽此人
    public static final String KEY_CHAT_INFO =  "132511";//聊天信息
    public static final String KEY_BUILD_UP_EXPIRE =  "10200068";//已建邦
    public static final String KEY_CHOICE_MEMBER =  "132509";//选择联系人
    public static final String KEY_CREATE_GROUP =  "132510";//创建群聊
    public static final String KEY_ACCEPT =  "132112";//接受
    public static final String KEY_IGNORE =  "139501";//忽略
    /**
     * Same value as KEY_CREATE_GROUP, so both constants resolve to one entry, and that entry's
     * text serves both uses.
     */
    public static final String KEY_NEW_GROUP_CHAT =  "132510";//新建群聊
    public static final String KEY_FRIEND =  "132512";//好友
    public static final String KEY_GROUP_CHAT =  "132515";//群聊
    public static final String KEY_TIMELINE =  "132513";//动态
    public static final String KEY_NEW_FRIEND =  "132514";//新朋友
    public static final String KEY_SHIELD_LIST =  "132516";//黑名单
    public static final String KEY_SYSTEM =  "132519";//系统
    public static final String KEY_CROSS_SERVICE_TIP = "137705";

    /**
     * getDefaultTitle in RedPackageUIHelper looks up this key and passes the KEY_RED_PACKAGE text
     * as the second argument.
     */
    public static final String KEY_RED_PACKAGE_TIP =  "104973";
    public static final String KEY_RED_PACKAGE_COUNT =  "104968";
    public static final String KEY_RED_PACKAGE_COUNT_RANDOM =  "104969";
    public static final String KEY_RED_PACKAGE_COUNT_TIP =  "104990";
    public static final String KEY_RED_PACKAGE_DETAIL_TIP =  "104988";
    public static final String KEY_RED_PACKAGE_RECEIVE_TIP_GLOD =  "104991";
    public static final String KEY_RED_PACKAGE_RECEIVE_TIP_PROPS =  "650490";
    public static final String KEY_RED_PACKAGE_DETAIL =  "104994";
    public static final String KEY_RED_PACKAGE_RECEIVE_STATUS_TIP =  "104976";
    /**
     * getRedPackageTip picks from these by state: 0 gives KEY_CLAIMED, 1 KEY_CLICK_TO_CLAIM, 2
     * KEY_HAS_CLAIMED, 4 KEY_NOT_FULFILLED, and any other value KEY_HAS_EXPIRED.
     * KEY_CLICK_TO_DETAIL replaces all of them while the status switch is disabled.
     */
    public static final String KEY_CLICK_TO_CLAIM =  "104974";
    public static final String KEY_HAS_CLAIMED =  "650486";
    public static final String KEY_HAS_EXPIRED =  "650484";
    public static final String KEY_NOT_FULFILLED =  "180013";
    public static final String KEY_CLICK_TO_DETAIL =  "101135";
    public static final String KEY_CLAIMED =  "650485";
    public static final String KEY_SEND_RED_PACKAGE =  "650495";
    public static final String KEY_RED_PACKAGE_MESSAGE =  "160252";

    /**
     * This group of seven keys uses consecutive values from 670680 to 670686, not in declaration
     * order.
     */
    public static final String KEY_RED_PACKAGE_MESSAGE_HINT =  "670681";
    public static final String KEY_RED_PACKAGE_MESSAGE_CURRENT_CONVERSATION =  "670682";
    public static final String KEY_RED_PACKAGE_MESSAGE_TIP =  "670683";
    public static final String KEY_RED_PACKAGE_CURRENT_COUNT =  "670684";
    public static final String KEY_RED_PACKAGE_INPUT_COUNT_TIP =  "670680";
    public static final String KEY_RED_PACKAGE_MESSAGE_CURRENT_ALLIANCE =  "670685";
    public static final String KEY_RED_PACKAGE_MESSAGE_CURRENT_COUNTRY =  "670686";

    public static final String KEY_VOICE_PERSSION_TIP =  "670599";
    public static final String KEY_KEEP_TALK =  "670598";

    public static final String KEY_TALK_LONG_TIP =  "670603";
    public static final String KEY_TALK_SHORT_TIP =  "670602";
    public static final String KEY_SWIPE_UP_CANCEL =  "670600";

    public static final String KEY_VOICE_EXPIRE =  "670604";
    public static final String KEY_END_RELEASE =  "670601";
    public static final String KEY_NO_ALLIANCE_TIP =  "E100068";
    public static final String KEY_FRIEND_EMPTY_TOP =  "670596";
}
