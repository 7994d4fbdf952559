/*
 * Holds an attachment's end time and text color, and renders the time still left as a colored
 * duration string. The remaining time is computed from TimeManager's current time on each call, so
 * the span must be rebuilt to stay current. toJson and parse convert the two fields to and from
 * the stored JSON.
 */
package com.dalrolio.chatservice.chatui.message;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.time.TimeHelper;
import com.dalrolio.chatservice.model.TimeManager;

import org.json.JSONObject;

/**
 * <P> Description: 结束时间 </P>
 */
public class EndTimeInfo {

    private static final String TAG = "EndTimeInfo";

    protected int mEndTime;
    protected String mTextColor;

    public EndTimeInfo() {
    }

    /**
     * Seconds left, which turns negative once the end has passed. An end time of 1000 at current
     * time 940 gives 60.
     */
    public int getExpireDuration() {
        return mEndTime - TimeManager.getInstance().getCurrentTime();
    }

    public Spannable getSpan() {
        // The seconds are scaled for the formatter, so 60 becomes 60000. The long literal keeps
        // the product from overflowing int.
        String time = TimeHelper.formatDuration(getExpireDuration() * 1000L);
        SpannableStringBuilder builder = new SpannableStringBuilder(time);
        MessageSpan.appendTextColorSpan(builder, 0, time.length(), mTextColor);
        return builder;
    }

    public JSONObject toJson() {
        JSONObject cacheJson = new JSONObject();
        try {
            cacheJson.putOpt("endTime", mEndTime);
            if (mTextColor != null) {
                cacheJson.putOpt("textColor", mTextColor);
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "toJson err:", e);
        }
        return cacheJson;
    }

    public static EndTimeInfo parse(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                throw new IllegalArgumentException("Json is null!");
            }
            return parse(new JSONObject(json));
        } catch (Exception e) {
            SDKLog.e(TAG, "parse title info err:", e);
        }
        return null;
    }

    public static EndTimeInfo parse(JSONObject cacheJson) {
        try {
            if (cacheJson == null) {
                throw new IllegalArgumentException("Special Word is null!");
            }
            EndTimeInfo endTimeInfo = new EndTimeInfo();
            // A missing endTime reads as 0, so the remaining time comes out negative.
            endTimeInfo.mEndTime = cacheJson.optInt("endTime");
            endTimeInfo.mTextColor = cacheJson.optString("textColor");
            return endTimeInfo;
        } catch (Exception e) {
            SDKLog.e(TAG, "parse endTime info err:", e);
        }
        return null;
    }
}
