/*
 * Collects the string keys of on/off switches and seeds two package-level default tables with
 * them. NATIVE_DEFAULT, commented as local defaults, gets four keys. CHAT_DEFAULT, commented as
 * server defaults, gets 81. Every seeded value is false and no key sits in both tables. Six
 * declared keys are put in neither table. Both tables are filled once in the static initializer
 * when the class is initialized, and they are package-private mutable HashMaps.
 */
package com.dalrolio.chatservice.gswitch;

import java.util.HashMap;

public class Constant {
    /**
     * Table entries are keyed by these string values, not by the Java names, so two constants with
     * equal text would share one entry; the texts declared here are all distinct.
     */
    public static final String AD_MOB_DOT = "ecg_admob_post_event";//广告点击打点
    public static final String CHAT_AUTO_TRANSLATE = "ecg_chat_auto_translate";//自动翻译
    public static final String CHAT_AUTO_TRANSLATE_BUTTON = "show_button_when_auto_translate_disable";//自动翻译失败时，是否显示原文和翻译两个按钮。
    public static final String CHAT_RED_PACKAGE_ENABLE = "ecg_chat_send_red_envelope";//是否开启红包功能
    /**
     * This key and the next, together with CHAT_UI_SCROLL_BOTTOM_OP, CHAT_MYSTERIOUS_SEA,
     * CHAT_TRANSLATE_URL_SWITCH and CHAT_TITLE_DIALOG, are the six keys with no entry in either
     * default table.
     */
    public static final String CHAT_RED_PACKAGE_COUNTRY_ENABLE = "ecg_chat_send_red_envelope_country";
    public static final String CHAT_RED_PACKAGE_ALLIANCE_ENABLE = "ecg_chat_send_red_envelope_alliance";
    public static final String CHAT_RED_PACKAGE_STATUS = "ecg_opt_red_envelope_status";//红包状态。
    public static final String CHAT_BUY_RED_PACKAGE = "ecg_chat_send_red_envelope_log_buy";//红包购买埋点。
    public static final String CHAT_SEND_RE_PACKAGE = "ecg_chat_send_red_envelope_log_click";//发送红包埋点。
    public static final String CHAT_RED_PACKAGE_DETAIL = "ecg_chat_send_red_envelope_log_detail";//红包详情埋点。
    public static final String CHAT_RED_PACKAGE_SWITCH = "ecg_chat_send_red_envelope_log_click_switch";//红包开关埋点。
    public static final String CHAT_RED_PACKAGE_SELECT = "ecg_chat_send_red_envelope_log_select_gift";//红包选中埋点。
    public static final String CHAT_UNREAD_RED_ENVELOPE = "unread_red_envelope";//未领取的红包列表是否展示。
    public static final String CHAT_UNREAD_CLICK = "ecg_chat_unread_click";//未读消息是否可以点击
    /**
     * This key and the next are seeded in NATIVE_DEFAULT rather than CHAT_DEFAULT, as are
     * TWITTER_SHARE and CHAT_RED_PACKAGE_NEW_UI.
     */
    public static final String CHAT_UI_SETTING = "new_chat_setting";//是否用游戏提供的聊天设置接口
    public static final String CHAT_NEW_SETTING = "new_chat_setting_android";
    public static final String CHAT_UI_SCROLL_OP = "chat_ui_scroll_op_android";//聊天界面滚动时是否可操作
    /**
     * Has no default entry in either table, unlike the scroll key just above, which CHAT_DEFAULT
     * seeds with false.
     */
    public static final String CHAT_UI_SCROLL_BOTTOM_OP = "chat_ui_scroll_bottom_op_android";//聊天界面刚进来时是否滚动到刷新已读消息
    public static final String CHAT_UI_V2 = "chat_ui_android_v2";//是否启动新的聊天界面ui
    public static final String CHAT_LAUNCH_GROUP_CHAT = "launch_group_chat_from_room";//是否从房间拉起组队聊天不再用老的聊天。
    /**
     * Seeded false in CHAT_DEFAULT, next to CHAT_LAUNCH_GROUP_CHAT.
     */
    public static final String CHAT_LAUNCH_GROUP_CHAT_DOT = "log_launch_group_chat";
    public static final String CHAT_THREAD_NAME = "chat_thread_name_android";
    public static final String CHAT_UI_ANDROID_V1 = "chat_ui_android_v1";
    public static final String CHAT_USE_NEW_CHAT = "ecg_use_new_chat_ui_log";
    public static final String FEEDBACK = "haptic_feedback_android";//是否需要震动的控制开关
    /**
     * Seeded in NATIVE_DEFAULT; the keys around it in this run go to CHAT_DEFAULT.
     */
    public static final String TWITTER_SHARE = "share_twitter";//推特分享
    public static final String H5_SHARE = "h5_native_share_android";//活动分享
    public static final String FORUM_ANDROID = "forum_android";//论坛开关
    public static final String FORM_MERGE_CHAT_ANDROID = "forum_merge_to_chat_android";//论坛合并进聊天开关
    public static final String FORUM_REVIEW = "forum_need_review_android";//论坛审核开关
    public static final String FORUM_LOG = "forum_log_android";//打点
    public static final String FORUM_REGULATION = "forum_regulation_android";//公约
    public static final String EQUIP_MESSAGE_OPT = "equip_message_opt_android";//装备消息优化点击逻辑
    public static final String CUSTOM_WEBSOCKET = "cs_custom_room_socket";//设置单独的websocket的roomserver地址处理逻辑
    public static final String WEBVIEW_JUMP_BROWSER = "webView_jumpBrowser";  //网页内跳转用浏览器
    /**
     * This key and WHITE_LIST below carry no inline note but are both seeded false in
     * CHAT_DEFAULT.
     */
    public static final String REPORT_PUSH_INFO = "report_push_info";
    public static final String WHITE_LIST = "ecg_white_list";
    public static final String CHAT_LIST_LOAD_OP = "ecg_chat_list_load_op_ad";//是否可以加载更多
    public static final String CHAT_HORN_SHOW = "ecg_chat_horn";//喇叭开关，优先显示喇叭
    public static final String CHAT_SEND_ENABLE = "ecg_chat_send_enable";//是否可以发送聊天消息
    public static final String CHAT_CREATE_GROUP_ENABLE = "ecg_chat_create_group_enable";//是否可以创建或加入群聊
    public static final String CHAT_SHOW_ADDRESS_BOOK = "ecg_chat_show_address_book";//是否展示通讯录

    /**
     * From here on, every key except CHAT_MYSTERIOUS_SEA, CHAT_RED_PACKAGE_NEW_UI,
     * CHAT_TRANSLATE_URL_SWITCH and CHAT_TITLE_DIALOG is seeded false in CHAT_DEFAULT.
     */
    public static final String CHAT_ENABLE = "ecg_chat";//聊天开关
    public static final String NO_NEED_REALNAME_AUTH = "ecg_no_need_realname_auth";//是否需要实名认证
    public static final String CHAT_DEVELOPER_SWITCH_AD = "ecg_chat_developer_switch_ad";
    public static final String CHAT_SHOW_GM = "ecg_chat_show_gm3";
    public static final String CHAT_MESSAGE_DELETE = "ecg_chat_message_delete_android";
    public static final String CHAT_MOD_MESSAGE_OP = "ecg_chat_mod_msg_op_android";//是否能操作聊天消息
    public static final String CHAT_REPORT_OPT = "ecg_chat_report_opt";
    public static final String CHAT_COUNTRY_VOICE_MESSAGE_SUPPORT = "ecg_support_audio_message_country";//是否支持语音
    public static final String CHAT_ALLIANCE_VOICE_MESSAGE_SUPPORT = "ecg_support_audio_message_alliance";//是否支持语音
    public static final String CHAT_SINGLE_MOD_VOICE_MESSAGE_SUPPORT = "ecg_support_audio_message_single_mod";//是否支持语音
    public static final String CHAT_SINGLE_VOICE_MESSAGE_SUPPORT = "ecg_support_audio_message_single";//是否支持语音
    public static final String CHAT_GROUP_VOICE_MESSAGE_SUPPORT = "ecg_support_audio_message_group";//是否支持语音
    public static final String CHAT_NO_PLAY_LAUNCH_VIDEO = "ecg_do_not_play_launch_video";//语音播放结束是否限制可以播放广告
    public static final String CHAT_SHOW_CUSTOM_HEAD_PIC = "ecg_show_custom_head_pic";//是否展示自定义头像
    public static final String CHAT_SHOW_BUBBLE_OP = "ecg_chat_bubble_op_android";//是否显示气泡
    public static final String CHAT_SHOW_COUNTRY_FLAG = "ecg_chat_show_country_flag";//是否展示国旗
    public static final String CHAT_COUNTRY_HIDE_OTHER = "ecg_chat_country_hide_other_send";
    /**
     * Registered in neither default table.
     */
    public static final String CHAT_MYSTERIOUS_SEA = "ecg_mysterious_sea_chat";//神秘海域聊天集聚
    public static final String CHAT_SHOW_NORMAL_GROUP = "ecg_chat_show_normal_group";//是否显示普通群聊
    public static final String CHAT_TRANSLATE = "ecg_chat_translate";//翻译开关
    public static final String MASK_WORD_LANGUAGE = "ecg_chat_language_white_list";//屏蔽字语言个开关，开关打开是白名单，开关关闭是黑名单
    public static final String INVITATION_CODE_LAUNCH = "invitation_code_launch";
    public static final String CROSS_SERVICE_CHAT = "cross_service_join_alliance_chat";//跨服聊天开关
    public static final String CHAT_GAME_REWARD_VIDEO = "game_reward_video_timer_ignore_is_play";//是否需要判断广告播放状态
    public static final String WEBVIEW_LOCAL_CACHE = "webview_local_cache";    //h5缓存不做处理
    public static final String CHAT_BUILD_UP_MESSAGE = "ecg_opt_build_up_message_show";//是否支持堆积样式消息
    public static final String CHAT_GAME_KEEP_SCREEN = "ecg_game_diable_idle";//聊天时屏幕是否可以常亮
    public static final String CHAT_EXPIRED_CONVERSATION = "ecg_gray_expired_convocation_message";//是否灰色化已过期的临时聊天室的会话
    public static final String CHAT_SEND_MESSAGE_FAILD = "log_send_message_fail";
    /**
     * The text of this key and the three after it is camelCase, unlike the snake_case keys around
     * them; HashMap string keys match case-sensitively, so the exact casing here is what an entry
     * matches.
     */
    public static final String LOG_INIT_COST_TIME = "logInitCostTime";
    public static final String CHAT_LOG_DOT = "analysis_click_new_chat_crash_android";
    public static final String CHAT_LOG_WEBSOCKET_CONNECT = "logFirstSocketConnectTime";
    public static final String CHAT_LOG_SEND_MESSAGE = "logSendFirstMessageTime";
    public static final String CHAT_COMMON_MESSAGE_CLICK = "ecg_universal_message_format_39_40_click";
    public static final String CHAT_LATEST_MESSAGE_OP = "ecg_query_last_msg_op_android";
    public static final String CHAT_IGNORE_USER_SET = "ecg_new_chat_ignore_user_set";
    public static final String CHAT_ELEXIMG_HTTPS = "ecg_eleximg_domain_use_https";
    public static final String CHAT_NOTIFY_NATIVE_SHOW = "game_notify_native_show_tip";
    /**
     * Seeded in NATIVE_DEFAULT, not CHAT_DEFAULT, even though it sits among the chat keys.
     */
    public static final String CHAT_RED_PACKAGE_NEW_UI = "new_redpacket_result_ui";
    public static final String CHAT_TRANSLATE_OP = "ecg_translate_message_op_android";
    public static final String CHAT_COMMON_MESSAGE = "ecg_universal_message_format_39_40";
    public static final String CHAT_COMMON_MESSAGE_BUBBLE_OPT = "ecg_universal_message_format_39_40_bubble_opt";

    /**
     * No default entry in either table, although the general voice key on the next line is seeded
     * in CHAT_DEFAULT.
     */
    public static final String CHAT_TRANSLATE_URL_SWITCH = "ecg_chat_translate_url_update_android";
    public static final String CHAT_VOICE_MESSAGE_SUPPORT = "ecg_support_audio_message";
    public static final String CHAT_TEXT_EMOJI = "ecg_text_emoji_mixed_input";//如果开关打开就是emoj和文字混合显示
    public static final String CHAT_RED_PACKAGE_ICON = "red_envelope_display_props_icon";
    public static final String CHAT_OTHER_TAB_LAST_MESSAGE = "sync_game_other_tab_latest_message";
    /**
     * Last key of this run, and registered in neither default table.
     */
    public static final String CHAT_TITLE_DIALOG = "chat_title_dialog";

    /**
     * Defaults for the four keys commented as local; the field is final but the map is not, so
     * code in this package can still add, change or remove entries after class initialization.
     */
    static final HashMap<String, Boolean> NATIVE_DEFAULT = new HashMap<>();
    /**
     * get returns false for any of its 81 seeded keys and null for an unseeded one such as
     * CHAT_TITLE_DIALOG, so unboxing that result straight into a boolean would throw
     * NullPointerException.
     */
    static final HashMap<String, Boolean> CHAT_DEFAULT = new HashMap<>();

    static {
        //本地默认开关
        NATIVE_DEFAULT.put(TWITTER_SHARE, false);
        // Together with the put just above, these four puts are the whole content of
        // NATIVE_DEFAULT, filled once during class initialization.
        NATIVE_DEFAULT.put(CHAT_UI_SETTING, false);
        NATIVE_DEFAULT.put(CHAT_NEW_SETTING, false);
        NATIVE_DEFAULT.put(CHAT_RED_PACKAGE_NEW_UI, false);

        //服务器默认开关
        CHAT_DEFAULT.put(H5_SHARE, false);
        // Each put adds one key with false; HashMap keeps one entry per key, so a repeated key
        // would overwrite rather than duplicate, and the final size equals the number of distinct
        // keys put, 81 here.
        CHAT_DEFAULT.put(FORUM_ANDROID, false);
        CHAT_DEFAULT.put(FORUM_REVIEW, false);
        CHAT_DEFAULT.put(FORUM_LOG, false);
        CHAT_DEFAULT.put(FORUM_REGULATION, false);
        CHAT_DEFAULT.put(FEEDBACK, false);
        CHAT_DEFAULT.put(EQUIP_MESSAGE_OPT, false);
        CHAT_DEFAULT.put(CUSTOM_WEBSOCKET, false);
        CHAT_DEFAULT.put(WEBVIEW_JUMP_BROWSER, false);
        CHAT_DEFAULT.put(REPORT_PUSH_INFO, false);
        CHAT_DEFAULT.put(CHAT_UI_ANDROID_V1, false);
        CHAT_DEFAULT.put(FORM_MERGE_CHAT_ANDROID, false);
        CHAT_DEFAULT.put(LOG_INIT_COST_TIME, false);
        CHAT_DEFAULT.put(WEBVIEW_LOCAL_CACHE, false);
        CHAT_DEFAULT.put(INVITATION_CODE_LAUNCH, false);
        CHAT_DEFAULT.put(CROSS_SERVICE_CHAT, false);
        CHAT_DEFAULT.put(WHITE_LIST, false);
        CHAT_DEFAULT.put(CHAT_LIST_LOAD_OP, false);
        CHAT_DEFAULT.put(CHAT_DEVELOPER_SWITCH_AD, false);//开发者模式广告开启开关
        CHAT_DEFAULT.put(NO_NEED_REALNAME_AUTH, false);
        CHAT_DEFAULT.put(CHAT_TRANSLATE, false);
        CHAT_DEFAULT.put(MASK_WORD_LANGUAGE, false);//屏蔽字语言个开关，开关打开是白名单，开关关闭是黑名单
        CHAT_DEFAULT.put(CHAT_HORN_SHOW, false);
        CHAT_DEFAULT.put(CHAT_SEND_ENABLE, false);
        CHAT_DEFAULT.put(CHAT_CREATE_GROUP_ENABLE, false);
        CHAT_DEFAULT.put(CHAT_SHOW_ADDRESS_BOOK, false);
        // From here the keys are written as Constant.X; inside this class that names the same
        // field as the bare name, so these entries behave like the ones above, and the qualified
        // form is what lets CHAT_DEBUG_DB be read before its declaration.
        CHAT_DEFAULT.put(Constant.CHAT_ENABLE, false);
        CHAT_DEFAULT.put(Constant.CHAT_SHOW_GM, false);
        CHAT_DEFAULT.put(Constant.CHAT_REPORT_OPT, false);
        CHAT_DEFAULT.put(Constant.CHAT_UNREAD_CLICK, false);
        CHAT_DEFAULT.put(Constant.CHAT_COUNTRY_HIDE_OTHER, false);
        CHAT_DEFAULT.put(Constant.CHAT_MESSAGE_DELETE, false);
        CHAT_DEFAULT.put(Constant.CHAT_SHOW_NORMAL_GROUP, false);
        CHAT_DEFAULT.put(Constant.CHAT_GAME_KEEP_SCREEN, false);
        CHAT_DEFAULT.put(Constant.CHAT_UI_V2, false);
        CHAT_DEFAULT.put(Constant.CHAT_UI_SCROLL_OP, false);
        CHAT_DEFAULT.put(Constant.CHAT_EXPIRED_CONVERSATION, false);
        CHAT_DEFAULT.put(Constant.CHAT_LATEST_MESSAGE_OP, false);
        CHAT_DEFAULT.put(Constant.CHAT_TRANSLATE_OP, false);
        CHAT_DEFAULT.put(Constant.CHAT_NO_PLAY_LAUNCH_VIDEO, false);
        CHAT_DEFAULT.put(Constant.CHAT_SHOW_CUSTOM_HEAD_PIC, false);
        CHAT_DEFAULT.put(Constant.CHAT_SHOW_BUBBLE_OP, false);
        CHAT_DEFAULT.put(Constant.CHAT_MOD_MESSAGE_OP, false);
        CHAT_DEFAULT.put(Constant.CHAT_COMMON_MESSAGE, false);
        CHAT_DEFAULT.put(Constant.CHAT_USE_NEW_CHAT, false);
        CHAT_DEFAULT.put(Constant.CHAT_COMMON_MESSAGE_CLICK, false);
        CHAT_DEFAULT.put(Constant.CHAT_SHOW_COUNTRY_FLAG, false);
        CHAT_DEFAULT.put(Constant.CHAT_IGNORE_USER_SET, false);
        CHAT_DEFAULT.put(Constant.CHAT_ELEXIMG_HTTPS, false);
        CHAT_DEFAULT.put(Constant.CHAT_TEXT_EMOJI, false);
        // The general voice key and the five per-chat voice keys put after it are all seeded
        // false.
        CHAT_DEFAULT.put(Constant.CHAT_VOICE_MESSAGE_SUPPORT, false);
        CHAT_DEFAULT.put(Constant.CHAT_COUNTRY_VOICE_MESSAGE_SUPPORT, false);
        CHAT_DEFAULT.put(Constant.CHAT_ALLIANCE_VOICE_MESSAGE_SUPPORT, false);
        CHAT_DEFAULT.put(Constant.CHAT_SINGLE_VOICE_MESSAGE_SUPPORT, false);
        CHAT_DEFAULT.put(Constant.CHAT_SINGLE_MOD_VOICE_MESSAGE_SUPPORT, false);
        CHAT_DEFAULT.put(Constant.CHAT_GROUP_VOICE_MESSAGE_SUPPORT, false);
        CHAT_DEFAULT.put(Constant.CHAT_BUILD_UP_MESSAGE, false);
        CHAT_DEFAULT.put(Constant.AD_MOB_DOT, false);
        // These seven red-envelope keys are seeded false here; the country and alliance
        // red-envelope keys are left out of both tables.
        CHAT_DEFAULT.put(Constant.CHAT_RED_PACKAGE_ENABLE, false);
        CHAT_DEFAULT.put(Constant.CHAT_RED_PACKAGE_STATUS, false);
        CHAT_DEFAULT.put(Constant.CHAT_BUY_RED_PACKAGE, false);
        CHAT_DEFAULT.put(Constant.CHAT_SEND_RE_PACKAGE, false);
        CHAT_DEFAULT.put(Constant.CHAT_RED_PACKAGE_DETAIL, false);
        CHAT_DEFAULT.put(Constant.CHAT_RED_PACKAGE_SWITCH, false);
        CHAT_DEFAULT.put(Constant.CHAT_RED_PACKAGE_SELECT, false);
        CHAT_DEFAULT.put(Constant.CHAT_SEND_MESSAGE_FAILD, false);
        CHAT_DEFAULT.put(Constant.CHAT_UNREAD_RED_ENVELOPE, false);
        CHAT_DEFAULT.put(Constant.CHAT_GAME_REWARD_VIDEO, false);
        CHAT_DEFAULT.put(Constant.CHAT_LOG_WEBSOCKET_CONNECT, false);
        CHAT_DEFAULT.put(Constant.CHAT_LOG_SEND_MESSAGE, false);
        CHAT_DEFAULT.put(Constant.CHAT_LOG_DOT, false);
        CHAT_DEFAULT.put(Constant.CHAT_AUTO_TRANSLATE, false);
        CHAT_DEFAULT.put(Constant.CHAT_OTHER_TAB_LAST_MESSAGE, false);
        CHAT_DEFAULT.put(Constant.CHAT_RED_PACKAGE_ICON, false);
        CHAT_DEFAULT.put(Constant.CHAT_LAUNCH_GROUP_CHAT, false);
        CHAT_DEFAULT.put(Constant.CHAT_LAUNCH_GROUP_CHAT_DOT, false);
        CHAT_DEFAULT.put(Constant.CHAT_AUTO_TRANSLATE_BUTTON, false);
        CHAT_DEFAULT.put(Constant.CHAT_THREAD_NAME, false);
        // Reads a constant declared below the block; see that declaration for why the key is
        // already set here.
        CHAT_DEFAULT.put(Constant.CHAT_DEBUG_DB, false);
        CHAT_DEFAULT.put(Constant.CHAT_NOTIFY_NATIVE_SHOW, false);
        // Last entry; after this block CHAT_DEFAULT holds every declared key except the four in
        // NATIVE_DEFAULT and the six left unregistered.
        CHAT_DEFAULT.put(Constant.CHAT_COMMON_MESSAGE_BUBBLE_OPT, false);
    }

    /**
     * Declared after the static block that reads it; as a constant string it is initialized before
     * that block runs, and reaching it through the Constant-qualified name avoids an illegal
     * forward reference, so CHAT_DEFAULT receives the real key rather than null.
     */
    public static final String CHAT_DEBUG_DB = "chat_debug_db_android";
}
