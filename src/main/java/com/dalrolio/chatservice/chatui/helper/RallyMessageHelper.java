/*
 * Reads the attachment JSON of rally messages, covering both the old and the new rally message
 * kinds. isExpire greys out expired rallies only while its feature switch is on, comparing the
 * JSON endTime with TimeManager's current time. getTeamUuid extracts the rally id, and
 * BuildUpExtra.parse turns the attachment into a value object that is never null.
 */
package com.dalrolio.chatservice.chatui.helper;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TimeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RallyMessageHelper {

    private static final String TAG = "RallyMessageHelper";

    /** 是否支持将过期的集结消息置灰 */
    public static boolean isSupport() {
        return SwitchManager.isEnable("ecg_gray_expired_convocation_message");
    }

    /**
     * Requires both a rally message and the "ecg_opt_build_up_message_show" switch to be on.
     */
    public static boolean isSupportOp(MsgItem item) {
        return isRallyMessage(item) && SwitchManager.isEnable("ecg_opt_build_up_message_show");
    }

    /**
     * 是否是集结消息
     */
    public static boolean isRallyMessage(MsgItem messageItem) {
        return messageItem != null && (messageItem.isRallyMessage() || messageItem.isNewRallyMsg());
    }

    /**
     * 获取当前集结的id
     */
    public static String getTeamUuid(MsgItem item) {
        try {
            if (item == null || TextUtils.isEmpty(item.attachmentId)) {
                return null;
            }
            JSONObject json = new JSONObject(item.attachmentId);
            // optString returns an empty string, not null, when the JSON has no "teamUuid" key.
            return json.optString("teamUuid");
        } catch (JSONException e) {
            // An attachmentId that is not valid JSON is treated as the id itself, so an
            // attachmentId of "team-1" returns "team-1".
            return item.attachmentId;
        } catch (Exception e) {
            SDKLog.e(TAG, "getTeamUuid err:", e);
        }
        return null;
    }

    /**
     * 当前集结消息是否过期
     */
    public static boolean isExpire(MsgItem messageItem) {
        try {
            // Expiry is reported only while the grey-out switch is on and for rally messages;
            // every other case, including a missing endTime, returns false.
            if (!isSupport() || !isRallyMessage(messageItem)) {
                return false;
            }
            if (messageItem == null || TextUtils.isEmpty(messageItem.attachmentId)) {
                return false;
            }
            JSONObject json = new JSONObject(messageItem.attachmentId);
            if(!json.has("endTime")) {
                return false;
            }
            long endTime = json.getLong("endTime");
            long currentTime = TimeManager.getInstance().getCurrentTime();
            SDKLog.d(TAG, "isExpire expireTime:" + endTime + ", currentTime:" + currentTime);
            // The raw values are compared with no unit conversion, so endTime must use the same
            // scale as getCurrentTime(). For example, endTime 100 against a current time of 150
            // counts as expired.
            return endTime < currentTime;
        } catch (JSONException e) {
            // A non-numeric endTime or malformed JSON counts as not expired.
            return false;
        } catch (Exception e) {
            SDKLog.e(TAG, "isExpire err:", e);
        }
        return false;
    }

    public static BuildUpExtra parseExtra(String json) {
        return BuildUpExtra.parse(json);
    }


    /**
     * 集结消息的额外信息
     */
    public static class BuildUpExtra {
        private String dialog; // 对应提示语
        private List<String> nameList = new ArrayList<>();
        private int endTime;  // 结束时间
        private int post;
        private String teamUuid; // 对应集结id

        public String getDialog() {
            return dialog;
        }

        public int getEndTime() {
            return endTime;
        }

        public List<String> getNameList() {
            return nameList;
        }

        public int getPost() {
            return post;
        }

        public String getTeamUuid() {
            return teamUuid;
        }

        /**
         * Never returns null. For empty or unparsable input the error is logged and the defaults
         * remain: null strings, zero ints and an empty nameList.
         */
        public static BuildUpExtra parse(String json) {
            BuildUpExtra buildUpExtra = new BuildUpExtra();
            try {
                if(TextUtils.isEmpty(json)) {
                    throw new IllegalArgumentException("Json is null!");
                }
                JSONObject jsonObject = new JSONObject(json);
                buildUpExtra.dialog = jsonObject.optString("dialog");
                // Entries of "msgarr" that are empty are skipped, and a missing array leaves
                // nameList empty.
                JSONArray jsonArray = jsonObject.optJSONArray("msgarr");
                if(jsonArray != null) {
                    for(int i = 0; i < jsonArray.length(); i++) {
                        String value = jsonArray.optString(i);
                        if(!TextUtils.isEmpty(value)) {
                            buildUpExtra.nameList.add(value);
                        }
                    }
                }
                // optInt yields 0 for a missing or non-numeric "endTime" or "post".
                buildUpExtra.endTime = jsonObject.optInt("endTime");
                buildUpExtra.post = jsonObject.optInt("post");
                buildUpExtra.teamUuid = jsonObject.optString("teamUuid");
            } catch (Exception e) {
                SDKLog.e(TAG, "parse err:", e);
            }
            return buildUpExtra;
        }
    }

}
