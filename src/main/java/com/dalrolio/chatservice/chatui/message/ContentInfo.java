/*
 * Formats the body text of a message attachment. Placeholders in the text are filled from a list
 * of replacement words. A Spannable is then built with the clicked or unclicked text color, and
 * each special word and replacement word adds its own spans. Click info, background color and span
 * helpers come from the MessageSpan base. parse builds an instance from JSON, and toJson writes
 * the same keys back so the attachment can be saved again.
 */
package com.dalrolio.chatservice.chatui.message;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.MsgItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <P> Description: 内容信息 </P>
 */
public class ContentInfo extends MessageSpan {

    private static final String TAG = "ContentInfo";

    /**
     * getSpan uses mClickedTextColor once the message has been clicked and mTextColor otherwise.
     */
    protected String mTextColor;
    protected String mClickedTextColor;

    /**
     * appendTextSpanExtension walks both lists without a null check, so they must be set. parse
     * always sets them, using empty lists when the keys are absent.
     */
    protected List<SpecialWord> mSpecialWords;
    protected List<ReplaceWord> mReplaceWords;

    /**
     * If replacement produces an empty string, the original content is returned instead. A text
     * made only of placeholders with no matching words therefore shows unreplaced.
     */
    public String getContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        String replaceContent = getReplaceContent(content);
        if (TextUtils.isEmpty(replaceContent)) {
            return content;
        }
        return replaceContent;
    }

    public Spannable getSpan(MsgItem message, String content, boolean clicked) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
        appendTextSpan(message, content, stringBuilder, content, clicked ? mClickedTextColor : mTextColor, mBackgroundColor, null, mClickInfo, false);
        return stringBuilder;
    }

    private String getReplaceContent(String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                return content;
            }
            StringBuffer replaceBuffer = new StringBuffer();
            // Matching runs on the text getText derives from content, mContentType and mProName,
            // not on content directly.
            String text = getText(content, mContentType, mProName);
            Matcher m = sPattern.matcher(text);
            // Each match is replaced in order. appendReplacement copies the text between matches,
            // and appendTail adds whatever follows the last one.
            while (m.find()) {
                String replace = getReplace(m.group());
                if (replace == null) {
                    replace = "";
                }
                // quoteReplacement keeps any $ or backslash in a replacement word literal instead
                // of reading it as a group reference.
                m.appendReplacement(replaceBuffer, Matcher.quoteReplacement(replace));
            }
            m.appendTail(replaceBuffer);
            return replaceBuffer.toString();
        } catch (Exception e) {

        }
        // Any failure during matching falls back to the untouched content.
        return content;
    }

    private String getReplace(String key) {
        try {
            // The key's first and last characters are dropped, and the rest must parse as a
            // decimal index. A 3-character match with 1 in the middle selects
            // mReplaceWords.get(1). With two replace words, index 2 returns null and the
            // placeholder becomes an empty string.
            if (TextUtils.isEmpty(key) || key.length() < 3) {
                throw new IllegalArgumentException("Replace content err!");
            }
            int index = Integer.parseInt(key.substring(1, key.length() - 1));
            if (index < 0 || index >= mReplaceWords.size()) {
                return null;
            }
            return mReplaceWords.get(index).getContent();
        } catch (Exception e) {
            SDKLog.e(TAG, "getReplace err:", e);
        }
        return null;
    }

    @Override
    protected void appendTextSpanExtension(MsgItem message, String proMsg, boolean clicked, SpannableStringBuilder m) {
        // Base spans go on first, then special words, then replace words, so spans are layered in
        // that order.
        super.appendTextSpanExtension(message, proMsg, clicked, m);
        for (SpecialWord w : mSpecialWords) {
            w.appendSpan(message, proMsg, clicked, m);
        }
        for (ReplaceWord w : mReplaceWords) {
            w.appendSpan(message, proMsg, clicked, m);
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject cacheJson = super.toJson();
        try {
            cacheJson.put("textColor", mTextColor);
            cacheJson.put("clickedTextColor", mClickedTextColor);
            // The word arrays are written only when non-empty, and null entries are skipped.
            if (mSpecialWords != null && !mSpecialWords.isEmpty()) {
                JSONArray array = new JSONArray();
                for (SpecialWord w : mSpecialWords) {
                    if (w != null) {
                        array.put(w.toJson());
                    }
                }
                cacheJson.putOpt("specialWords", array);
            }
            if (mReplaceWords != null && !mReplaceWords.isEmpty()) {
                JSONArray array = new JSONArray();
                for (ReplaceWord w : mReplaceWords) {
                    if (w != null) {
                        array.put(w.toJson());
                    }
                }
                cacheJson.putOpt("replaceWords", array);
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "toJson err:", e);
        }
        return cacheJson;
    }

    public ContentInfo() {
    }

    public static ContentInfo parse(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                throw new IllegalArgumentException("Json is null!");
            }
            return parse(new JSONObject(json));
        } catch (Exception e) {
            SDKLog.e(TAG, "parse content info err:", e);
        }
        return null;
    }

    public static ContentInfo parse(JSONObject cacheJson) {
        try {
            if (cacheJson == null) {
                throw new IllegalArgumentException("Content Info is null!");
            }
            ContentInfo contentInfo = new ContentInfo();
            contentInfo.mTextColor = cacheJson.optString("textColor");
            contentInfo.mClickedTextColor = cacheJson.optString("clickedTextColor");
            // The inherited parse receives the new object and the same JSON before the word lists
            // are read.
            parse(contentInfo, cacheJson);
            List<SpecialWord> specialWords = new ArrayList<>();
            JSONArray specialWordsArray = cacheJson.optJSONArray("specialWords");
            if (specialWordsArray != null) {
                for (int i = 0; i < specialWordsArray.length(); i++) {
                    // Entries that are not objects or fail to parse are dropped, and the rest of
                    // the parse continues.
                    SpecialWord w = SpecialWord.parse(specialWordsArray.optJSONObject(i));
                    if (w != null) {
                        specialWords.add(w);
                    }
                }
            }
            contentInfo.mSpecialWords = specialWords;
            List<ReplaceWord> replaceWords = new ArrayList<>();
            JSONArray replaceWordsArray = cacheJson.optJSONArray("replaceWords");
            if (replaceWordsArray != null) {
                for (int i = 0; i < replaceWordsArray.length(); i++) {
                    ReplaceWord w = ReplaceWord.parse(replaceWordsArray.optJSONObject(i));
                    if (w != null) {
                        replaceWords.add(w);
                    }
                }
            }
            contentInfo.mReplaceWords = replaceWords;
            return contentInfo;
        } catch (Exception e) {
            SDKLog.e(TAG, "parse content info err:", e);
        }
        return null;
    }
}
