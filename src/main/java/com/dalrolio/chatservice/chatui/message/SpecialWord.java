/*
 * Parses a highlighted word from JSON and, when a message is rendered, colors, underlines, shades
 * and makes clickable the spot where that word appears in the text. The word is kept in raw form
 * and turned into display text only inside appendSpan through MessageSpan.getText, so a dialog key
 * is looked up in LanguageManager on each render. parse and toJson use the same keys, with
 * MessageSpan handling the shared ones.
 */
package com.dalrolio.chatservice.chatui.message;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.MsgItem;

import org.json.JSONObject;

public class SpecialWord extends MessageSpan {
    private static final String TAG = "SpecialWord";
    /** special words content */
    protected String mContent;
    /** special text color */
    protected String mTextColor;
    /** underline text color */
    protected String mUnderlineColor;

    @Override
    public void appendSpan(MsgItem msgItem, String textContent, boolean isSimpleMode, SpannableStringBuilder builder) {
        if (TextUtils.isEmpty(textContent) || builder == null) {
            return;
        }
        // With content type 2 the stored content is a dialog key and the localized string is
        // matched instead; an empty lookup result skips styling entirely, since there is nothing
        // to locate.
        String content = getText(mContent, mContentType, mProName);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        appendTextSpan(msgItem, textContent, builder, content, mTextColor,  mBackgroundColor, mUnderlineColor, mClickInfo, isSimpleMode);
    }

    /**
     * convert special word to json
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
     * parse special word from json
     *
     * @param json special word json
     * @return special word object
     */
    public static SpecialWord parse(String json) {
        // An empty string or malformed JSON is logged and yields null, so callers must check for
        // null.
        try {
            if (TextUtils.isEmpty(json)) {
                throw new IllegalArgumentException("Json is null!");
            }
            return parse(new JSONObject(json));
        } catch (Exception e) {
            SDKLog.e(TAG, "parse special word err:", e);
        }
        return null;
    }

    /**
     * parse special word from json
     *
     * @param json special word json
     * @return special word object
     */
    public static SpecialWord parse(JSONObject json) {
        try {
            if (json == null) {
                throw new IllegalArgumentException("Special Word is null!");
            }
            SpecialWord spcialWord = new SpecialWord();
            spcialWord.mContent = json.optString("content");
            spcialWord.mTextColor = json.optString("color");
            spcialWord.mUnderlineColor = json.optString("underlineColor");
            // The two-argument call resolves to MessageSpan.parse, which fills background, click
            // info, property name and a content type that defaults to -1, so getText returns the
            // content unchanged.
            parse(spcialWord, json);
            return spcialWord;
        } catch (Exception e) {
            SDKLog.e(TAG, "parse special word err:", e);
        }
        return null;
    }

}
