/*
 * Holds a card title's content and two text colors parsed from JSON, and renders the title as a
 * single-color Spannable. getTitle resolves the content through MessageSpan.getText, and the
 * caller passes the result to getSpan together with whether the gray variant is wanted. Unlike the
 * word spans it has no background, underline or click handling and does not extend MessageSpan.
 */
package com.dalrolio.chatservice.chatui.message;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import org.json.JSONObject;

public class TitleInfo {
    private static final String TAG = "TitleInfo";

    protected int mContentType;
    /** title text color */
    protected String mTextColor;
    /**card title text gray color*/
    protected String mTextGrayColor;

    private String mContent;

    public String getTitle() {
        return MessageSpan.getText(mContent,mContentType,null);
    }

    /**
     * title must be non-null; the color covers the whole string from 0 to its length, and an empty
     * or unparsable color leaves the title uncolored.
     */
    public Spannable getSpan(String title, boolean isGray) {
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        String color = isGray ? mTextGrayColor : mTextColor;
        MessageSpan.appendTextColorSpan(builder, 0, title.length(), color);
        return builder;
    }

    /**
     * convert title info to json
     *
     * @return json object
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            // Null fields are left out, but parse stores empty strings for missing keys, so a
            // parsed title writes them back as empty values.
            if (mContent != null) {
                json.putOpt("content", mContent);
            }
            json.putOpt("contentType", mContentType);
            if(mTextColor != null) {
                json.putOpt("textColor", mTextColor);
            }
            if(mTextGrayColor != null) {
                json.putOpt("textGrayColor", mTextGrayColor);
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "toJson err:", e);
        }
        return json;
    }

    /**
     * parse title info from json
     *
     * @param jsonStr title info json
     * @return title info object
     */
    public static TitleInfo parse(String jsonStr) {
        try {
            if (TextUtils.isEmpty(jsonStr)) {
                throw new IllegalArgumentException("Json is null!");
            }
            return parse(new JSONObject(jsonStr));
        } catch (Exception e) {
            SDKLog.e(TAG, "parse title info err:", e);
        }
        return null;
    }

    /**
     * parse title info from json
     *
     * @param json title info json
     * @return title info object
     */
    public static TitleInfo parse(JSONObject json) {
        try {
            if (json == null) {
                throw new IllegalArgumentException("Special Word is null!");
            }
            TitleInfo titleInfo = new TitleInfo();
            titleInfo.mContent = json.optString("content");
            // A missing contentType becomes 0, which matches no TYPE_* constant, so getTitle
            // returns the content unchanged.
            titleInfo.mContentType = json.optInt("contentType");
            titleInfo.mTextColor = json.optString("textColor");
            titleInfo.mTextGrayColor = json.optString("textGrayColor");
            return titleInfo;
        } catch (Exception e) {
            SDKLog.e(TAG, "parse title info err:", e);
        }
        return null;
    }
}
