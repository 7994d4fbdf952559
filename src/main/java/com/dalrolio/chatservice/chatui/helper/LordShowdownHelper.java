/*
 * Interprets lord-showdown chat messages, whose attachmentId holds JSON that getEntry parses into
 * an Entry with two UserEntry participants. gotoGame acts only on a clickable entry with a
 * non-empty clickParam. It passes that parameter to a static commonMessageClick(String) on a game
 * class, looked up by reflection when ChatUIManager.enableChatUI() is true, and otherwise through
 * ChatServiceController.doHostAction. getTitle and getContent return localized text by key.
 * UserEntry resolves a participant's avatar either to a custom picture URL or to a CDN file URL.
 */
package com.dalrolio.chatservice.chatui.helper;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.util.HeadPicUtil;
import com.dalrolio.chatservice.util.JsonUtils;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Method;

public class LordShowdownHelper {

    private static final String TAG = "LordShowdownHelper";

    /** 赠送消息 */
    public static final int TYPE_GIVE = 0;
    /** 对决消息 */
    public static final int TYPE_FIGHT = 1;
    /**游戏结束*/
    public static final int TYPE_END = 2;

    /**
     * The title uses a single fixed language key.
     */
    public static String getTitle() {
        return LanguageManager.getLangByKey("9900283");
    }

    /**
     * The item argument is not read; the choice between the two keys depends only on the global
     * MsgItem.isSupportLordShowndown() check.
     */
    public static String getContent(MsgItem item) {
        if (MsgItem.isSupportLordShowndown()) {
            return LanguageManager.getLangByKey("9900283");
        }
        return LanguageManager.getLangByKey("105110");
    }

    /** 跳转到游戏 */
    public static void gotoGame(MsgItem item) {
        Entry entry = getEntry(item);
        gotoGame(entry);
    }

    /**
     * Does nothing for a null entry, for an entry whose isCanClick flag is not 1, or for an empty
     * clickParam.
     */
    public static void gotoGame(Entry entry) {
        if (entry == null || !entry.isCanClick()) {
            return;
        }
        String clickParams = entry.getClickParam();
        SDKLog.d(TAG,"gotoGame clickParam:" + clickParams);
        if (!TextUtils.isEmpty(clickParams)) {
            if(ChatUIManager.enableChatUI()) {
                try {
                    // The reflective call passes a null receiver, so the target must be a static
                    // method. Any failure in the lookup or the call is logged at debug level and
                    // the click is dropped.
                    Class<?> clazz = Class.forName("com.dalrolio.ecg.chatui.helper.GameAction");
                    Method method = clazz.getDeclaredMethod("commonMessageClick", String.class);
                    if (method != null) {
                        method.invoke(null, clickParams);
                    }
                } catch (Exception e) {
                    SDKLog.d(TAG,"commonMessageClick err:", e);
                }
            } else {
                // Without the chat UI, the same action name and parameter go to the host through
                // doHostAction.
                ChatServiceController.doHostAction("commonMessageClick", "", "", clickParams, true);
            }
        }
    }

    /**
     * Returns null for a null item, for an item that is not a lord-showdown message, or when
     * parsing attachmentId fails, which is also logged.
     */
    public static Entry getEntry(MsgItem item) {
        try {
            if (item == null || !item.isLordShowdownMessage()) {
                return null;
            }
            return JsonUtils.fromJson(item.attachmentId, Entry.class);
        } catch (Exception e) {
            SDKLog.e(TAG, "getEntry err:", e);
        }
        return null;
    }

    /**
     * Filled from the attachment JSON, matching fields by name. The values of type correspond to
     * TYPE_GIVE, TYPE_FIGHT and TYPE_END.
     */
    public static class Entry {
        int type;   // TYPE_GIVE = 0, TYPE_FIGHT = 1, 结束后为2
        UserEntry initiate; // 发起者
        UserEntry receive; // 接受者
        long startTime; // 开始时间
        long endTime;    // 结束时间
        /**
         * Kept as an int from the JSON; only the value 1 counts as clickable in isCanClick().
         */
        int isCanClick; // 是否可以点击
        String clickParam;  // 点击时传给游戏的参数
        int lapseTime; // 持续时间

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public UserEntry getInitiate() {
            return initiate;
        }

        public void setInitiate(UserEntry initiate) {
            this.initiate = initiate;
        }

        public UserEntry getReceive() {
            return receive;
        }

        public void setReceive(UserEntry receive) {
            this.receive = receive;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public boolean isCanClick() {
            return isCanClick == 1;
        }

        public void setCanClick(int canClick) {
            isCanClick = canClick;
        }

        public String getClickParam() {
            return clickParam;
        }

        public void setClickParam(String clickParam) {
            this.clickParam = clickParam;
        }

        public int getLapseTime() {
            return lapseTime;
        }

        public void setLapseTime(int lapseTime) {
            this.lapseTime = lapseTime;
        }
    }

    public static class UserEntry {
        String uid;
        /**
         * In the JSON this field's key is "pic" rather than the field name; victory and picFraId
         * below are likewise read from "isVictory" and "picfraId".
         */
        @SerializedName("pic")
        String headUrl; // 头像
        String userName; // 用户名
        @SerializedName("isVictory")
        int victory; // 是否胜利
        String level;   // 等级
        String power;   // 战力
        String allianceName;   // 联盟名
        @SerializedName("picfraId")
        String picFraId;
        int picVer;
        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * A custom picture URL wins when one is available. Otherwise a null or blank headUrl
         * becomes the built-in default file name, and a name without ".png" gets the suffix, so
         * "abc" becomes "abc.png". The file name is then resolved through ConfigManager.getCDNUrl.
         */
        public String getHeadUrl() {
            String customUrl = getCustomHeadPicUrl();
            if (!TextUtils.isEmpty(customUrl)) {
                return customUrl;
            }
            String url = headUrl;
            if (url == null || TextUtils.isEmpty(url.trim())) {
                url = "g044.png";
            } else if(!url.endsWith(".png")) {
                url = url + ".png";
            }
            return ConfigManager.getCDNUrl(url);
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        /**
         * Only 1 counts as a win; 0 or any other value reads as not victorious.
         */
        public boolean isVictory() {
            return victory == 1;
        }

        public void setVictory(int victory) {
            this.victory = victory;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getPower() {
            return power;
        }

        public void setPower(String power) {
            this.power = power;
        }

        public String getAllianceName() {
            return allianceName;
        }

        public void setAllianceName(String allianceName) {
            this.allianceName = allianceName;
        }

        public String getPicFraId() {
            return picFraId;
        }

        public void setPicFraId(String picFraId) {
            this.picFraId = picFraId;
        }

        public int getPicVer() {
            return picVer;
        }

        public void setPicVer(int picVer) {
            this.picVer = picVer;
        }

        /**
         * Returns an empty string when custom pictures are not supported for this uid, which makes
         * getHeadUrl fall back to the stored file name.
         */
        private String getCustomHeadPicUrl() {
            if(isSupportCustomHead(uid)) {
                return HeadPicUtil.getCustomPicUrl(uid, picVer);
            }
            return "";
        }

        /**
         * An empty uid never qualifies. The current user's own uid always qualifies, and any other
         * uid qualifies only while the "ecg_show_custom_head_pic" switch is on.
         */
        private static boolean isSupportCustomHead(String userId) {
            if(TextUtils.isEmpty(userId)) {
                return false;
            }
            String currentUserId = UserManager.getInstance().getCurrentUserId();
            if(!TextUtils.isEmpty(currentUserId) && currentUserId.equals(userId)) {
                return true;
            }
            return SwitchManager.isEnable("ecg_show_custom_head_pic");
        }
    }
}
