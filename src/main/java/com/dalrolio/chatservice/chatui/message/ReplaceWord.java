/*
 * Builds a styled word from server JSON and applies it to one occurrence of that word inside a
 * message's text. parse reads the word's own content, color and underline keys, then hands the
 * same object to MessageSpan.parse for the shared background, content type, property name and
 * click info. toJson writes those same keys back, so a parsed word round-trips. appendSpan and
 * getContent both resolve the stored content through MessageSpan.getText, so a dialog key or XML
 * id becomes display text only when used.
 */
package com.dalrolio.chatservice.chatui.message;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.MsgItem;

import org.json.JSONObject;

/** replace word span */
public class ReplaceWord extends MessageSpan {
    private static final String TAG = "ReplaceWord";
    /** origin word content */
    protected String mContent;
    /** text color */
    protected String mTextColor;
    /** underline text color */
    protected String mUnderlineColor;

    @Override
    public void appendSpan(MsgItem msgItem, String textContent, boolean isSimpleMode, SpannableStringBuilder builder) {
        if (TextUtils.isEmpty(textContent) || builder == null) {
            return;
        }
        // The resolved text, not mContent, is what gets searched for: content "Gold" in "You got
        // Gold x5" is found at index 8 and styled over [8, 12). Only the first occurrence is
        // styled, and a word absent from the text adds nothing.
        String content = getText(mContent, mContentType, mProName);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        appendTextSpan(msgItem, textContent, builder,content, mTextColor, mBackgroundColor, mUnderlineColor, mClickInfo, isSimpleMode);
    }

    /**
     * Resolves again on every call, so a TYPE_XML or TYPE_XML_PRO word goes through JniController
     * each time.
     */
    public String getContent(){
        return getText(mContent, mContentType, mProName);
    }

    /**
     * convert replace word to json
     *
     * @return json object
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("content", mContent);
            json.putOpt("color", mTextColor);
            json.putOpt("underlineColor", mUnderlineColor);
        } catch (Exception e) {
            SDKLog.d(TAG, "toJson err:", e);
        }
        return json;
    }

    /**
     * parse replace word from json
     *
     * @param json replace word json
     * @return replace word object
     */
    public static ReplaceWord parse(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                throw new IllegalArgumentException("Json is null!");
            }
            return parse(new JSONObject(json));
        } catch (Exception e) {
            SDKLog.e(TAG, "parse replace word err:", e);
        }
        return null;
    }

    /**
     * parse replace word from json
     *
     * @param json replace word json
     * @return replace word object
     */
    public static ReplaceWord parse(JSONObject json) {
        try {
            if (json == null) {
                throw new IllegalArgumentException("Replace Word is null!");
            }
            ReplaceWord replaceWord = new ReplaceWord();
            // optString gives an empty string for a missing key, which appendTextSpan treats as no
            // color or no underline.
            replaceWord.mContent = json.optString("content");
            replaceWord.mTextColor = json.optString("color");
            replaceWord.mUnderlineColor = json.optString("underlineColor");
            parse((MessageSpan) replaceWord, json);
            return replaceWord;
        } catch (Exception e) {
            SDKLog.e(TAG, "parse replace word err:", e);
        }
        return null;
    }

}
