/*
 * Decides whether chat messages from other users are masked by a language whitelist and a
 * channel-type list, and builds the matching SQL clause for stored messages. It also rate-limits a
 * one-button notice dialog shown on entering chat. The whitelists live in static
 * ConcurrentHashMaps filled by initMaskWord and read by isMaskWord and getLanguageFilterSql, and
 * each check first asks a SwitchManager flag. The dialog's mode comes from setDialogConfig;
 * showDialog asks isDialogShowEnable, then onDialogShow records the showing in static flags and
 * SharedPreferences for later checks.
 */
package com.dalrolio.chatservice.maskword;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.dalrolio.chatservice.chatui.dialog.CustomDialog;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.time.TimeHelper;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MaskWordManager {
    private static final String TAG = "MaskWordManager";
    private static final String MASK_WORD_FILE = "mask_word_file";
    private static final String PREVIOUS_SHOW_TIME = "previous_show_time";

    // frequency – 弹窗出现频率 1代表每天1次，2代表每次进入聊天界面, 留空代表每次进入游戏，100代表不显示
    private static final int NOT_TIP = 100;
    private static final int EVERY_DAY = 1;
    private static final int EVERY_IN_CHAT = 2;
    private static final int EVERY_IN_GAME = -1;

    /**
     * Any value other than 1, 2 or 100 falls through to the every-game rule in isDialogShowEnable.
     */
    private static int sFrequency = EVERY_IN_GAME;
    private static String sEnterChatViewTip;
    /**
     * Set on the first showing and never reset here, so every-game mode shows the dialog at most
     * once per process.
     */
    private static boolean sDialogShowInGame = false;
    /**
     * Raised by enterChatForGame and cleared by onDialogShow, so every-chat mode shows once per
     * call to enterChatForGame.
     */
    private static boolean sDialogShowInChat = false;
    /**
     * Only key presence is read; the values are never used in this class.
     */
    private static final Map<String, String> sMaskWordLanguages = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> sMaskWordChannelTypes = new ConcurrentHashMap<>();

    public static void initMaskWord(Map<String,String> languages, Map<Integer, Integer> channelTypes){
        // Each map gets its new entries before stale ones are removed, so a reader never sees
        // an empty whitelist. Meanwhile a reader may briefly see old and new entries together.
        // ConcurrentHashMap rejects null keys and values, so input maps must not contain them.
        sMaskWordLanguages.putAll(languages);
        sMaskWordLanguages.keySet().retainAll(languages.keySet());

        sMaskWordChannelTypes.putAll(channelTypes);
        sMaskWordChannelTypes.keySet().retainAll(channelTypes.keySet());
    }

    /**
     * A message is masked only if the switch is on, it comes from another user, it is plain (post
     * 0) or a horn message, and its channel type is listed; the language then decides. Example:
     * post 0, a listed channel, originalLang "de", whitelist {en} gives true.
     */
    public static boolean isMaskWord(MsgItem msgItem){
        if(!isEnable()){
            return false;
        }

        if(msgItem == null || msgItem.isSelfMsg){
            return false;
        }

        //只html类型消息过滤
        if(msgItem.post != 0 && !msgItem.isHornMessage()){
            return false;
        }

        //只过滤部分频道
        if(!isChannelFile(msgItem)){
            return false;
        }

        String language = msgItem.originalLang;
        return isMaskWord(language);
    }

    public static boolean isMaskWord(String language){
        if(!isEnable()){
            return false;
        }

        // A missing language counts as masked while the switch is on.
        if(TextUtils.isEmpty(language)){
            return true;
        }

        // With an empty whitelist, every non-empty language is masked.
        return !sMaskWordLanguages.containsKey(language);
    }

    private static boolean isChannelFile(MsgItem msgItem){
        boolean result = true;
        if(msgItem == null){
            return false;
        }

        int checkType = -1;
        // A negative channelType means the message has none of its own, so the type of its
        // chatChannel is used, or -1 when that is null.
        if(msgItem.channelType < 0) {
            checkType = msgItem.chatChannel == null ? -1 : msgItem.chatChannel.channelType;
        }else{
            checkType = msgItem.channelType;
        }

        if(checkType < 0){
            return false;
        }
        result = sMaskWordChannelTypes.containsKey(checkType);
        return result;
    }

    /**
     * Unlike isMaskWord, this reads isSelfMsg() rather than the field and does not consult the
     * language whitelist.
     */
    public static boolean isCountryFilter(MsgItem msg){
        if(!isCountryFileEnable()){
            return false;
        }

        if(msg == null || msg.isSelfMsg()){
            return false;
        }

        //只过滤country和无类型非黄最
        if(msg.channelType != 0 && msg.channelType != 7 && msg.channelType != 11){
            return false;
        }

        // 判断是否是非黄最
        return msg.isHornMessage() || msg.post == 0;
    }

    /**
     * Returning "" rather than a bare " WHERE " lets callers append the result unconditionally.
     */
    public static String getLanguageFilterWhereSql(){
        String languageFilterSql = getLanguageFilterSql();
        if (TextUtils.isEmpty(languageFilterSql)) {
            return "";
        }

        StringBuffer sql = new StringBuffer();
        sql.append(" WHERE ");
        sql.append(languageFilterSql);
        return sql.toString();
    }

    /**
     * Example: whitelist {en, fr} gives "Type != 0 OR OriginalLanguage = 'en' OR OriginalLanguage
     * = 'fr'" in map iteration order. The clause has no surrounding parentheses, so a caller
     * joining it with AND must add them.
     */
    public static String getLanguageFilterSql(){
        if(!isEnable()){
            return "";
        }

        //语言filter
        Set<String> languages = sMaskWordLanguages.keySet();
        List<String> where = new ArrayList<>(languages.size());
        for(String language: languages){
            if(TextUtils.isEmpty(language)){
                continue;
            }
            where.add(language);
        }

        StringBuffer sql = new StringBuffer();
        //非黄最先显示，然后白名单语言
        sql.append("Type");
        sql.append(" != 0 ");
        sql.append(" OR ");

        // Yields "Type != 0 OR OriginalLanguage != ''", which mirrors isMaskWord masking empty
        // languages.
        if(where.isEmpty()){
            //当屏蔽语言为空时，显示所有非空语言
            sql.append("OriginalLanguage");
            sql.append(" != '' ");
        }else{
            for(int i = 0; i < where.size(); ++i){
                sql.append("OriginalLanguage");
                sql.append(" = ");
                // 转义单引号，防止SQL注入
                sql.append("'").append(where.get(i).replace("'", "''")).append("'");
                // No OR follows the last entry.
                if(i != where.size() -1){
                    sql.append(" OR ");
                }
            }
        }

        return sql.toString();
    }

    private static boolean isEnable(){
        return SwitchManager.isEnable("ecg_chat_language_white_list");
    }

    private static boolean isCountryFileEnable(){
        return SwitchManager.isEnable("ecg_chat_country_hide_other_send");
    }

    public static boolean isShowGroupEnable(){
        return SwitchManager.isEnable("ecg_chat_show_normal_group");
    }

    /**
     * When the global switch is off, only a null channel or channel type 3 is refused.
     */
    public static boolean isShowGroupEnable(ChatChannel channel){
        if(isShowGroupEnable()){
            return true;
        }

        if(channel == null){
            return false;
        }

        if(channel.channelType == 3){
            return false;
        }

        return true;
    }

    /**
     * A null or empty tip makes showDialog fall back to its default language key.
     */
    public static void setDialogConfig(String enterChatViewTip, int frequency){
        SDKLog.d(TAG, "setDialogConfig enterChatViewTip:" + (enterChatViewTip != null ? enterChatViewTip: "") + ", frequency:" + frequency);

        MaskWordManager.sEnterChatViewTip = enterChatViewTip;
        MaskWordManager.sFrequency = frequency;
    }

    public static void enterChatForGame(){
        sDialogShowInChat = true;
    }

    public static void showDialog(Activity activity){
        try {
            if(null == activity){
                return;
            }

            // The dialog is not shown on an activity that is finishing.
            if (activity.isFinishing()) {
                return;
            }

            if(!isDialogShowEnable(activity)){
                SDKLog.d(TAG, "Dialog is disable.");
                return;
            }

            final CustomDialog dialog = new CustomDialog(activity);
            dialog.setCancelable(false);
            dialog.show();

            // The key is resolved through LanguageManager; if that lookup still returns the
            // loading placeholder text, the built-in message is shown instead.
            final String langCode = TextUtils.isEmpty(sEnterChatViewTip) ? "9711402" : sEnterChatViewTip;
            String content = LanguageManager.getLangByKey(langCode);
            if (content.equals("加载中...")) {
                content = "请您不要在游戏内聊天时出现恶意辱骂他人；宣扬淫秽、低俗、赌博、暴力或教唆犯罪；危害国家统一、煽动民族仇恨、民族歧视；危害国家安全或其他领主等不文明行为。";
            }
            dialog.setTitle(null, content);
            dialog.setLeftButton(false);
            dialog.setRightButton(LanguageManager.getLangByKey("confirm"), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SDKLog.d(TAG, "right click");
                }
            });
            // Recording comes after show() so the flags and saved time change only when the dialog
            // really appeared.
            onDialogShow(activity);
        } catch (Exception e) {
            SDKLog.e(TAG, "showDialog err:", e);
        }catch (Throwable throwable){
            SDKLog.e(TAG, "showDialog throwable");
        }
    }

    private static boolean isDialogShowEnable(Context context){
        if(sFrequency == EVERY_DAY){
            return isShowDialogEveryDay(context);
        }else if(sFrequency == EVERY_IN_CHAT){
            return isShowDialogInChat();
        }else if(sFrequency == NOT_TIP){
            return false;
        }
        return isShowDialogInGame();
    }

    /**
     * Both flags are updated whatever the mode, so switching modes later starts from the latest
     * showing.
     */
    private static void onDialogShow(Activity context){
        sDialogShowInGame = true;
        sDialogShowInChat = false;
        saveDialogShowTime(context);
    }

    private static boolean isShowDialogInGame(){
        return !sDialogShowInGame;
    }

    private static boolean isShowDialogInChat(){
        return sDialogShowInChat;
    }

    private static boolean isShowDialogEveryDay(Context context){
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(MASK_WORD_FILE, Context.MODE_PRIVATE);
        // Falls back to -1 when nothing was saved, the same value saveDialogShowTime stores
        // outside every-day mode.
        long time = sharedPreferences.getLong(PREVIOUS_SHOW_TIME, -1l);
        // The time is stored in seconds; isSameDay compares milliseconds.
        return !TimeHelper.isSameDay(time * 1000L, TimeManager.getInstance().getCurrentTime() * 1000L);
    }

    private static void saveDialogShowTime(Context context){
        if(null == context){
            return;
        }
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(MASK_WORD_FILE, Context.MODE_PRIVATE);
        // Outside every-day mode -1 is stored, so a later switch to every-day mode treats the
        // dialog as not yet shown on any day.
        long time = -1l;
        if(sFrequency == EVERY_DAY){
            time = TimeManager.getInstance().getCurrentTime();
        }
        sharedPreferences.edit().putLong(PREVIOUS_SHOW_TIME, time).apply();
    }

    /**
     * 自己的头像总是显示自定义头像，其他人的由开关控制
     */
    public static boolean isSupportCustomHead(UserInfo user) {
        if (null == user) {
            return false;
        }

        if (TextUtils.isEmpty(user.uid)) {
            return false;
        }

        // The user's own avatar is custom regardless of the switch; an empty current id never
        // matches, so the switch decides.
        String selfUid = UserManager.getInstance().getCurrentUserId();
        if (!TextUtils.isEmpty(selfUid) && selfUid.equals(user.uid)) {
            return true;
        }

        return SwitchManager.isEnable("ecg_show_custom_head_pic");
    }
}
