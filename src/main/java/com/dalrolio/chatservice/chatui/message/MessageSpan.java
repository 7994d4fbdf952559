package com.dalrolio.chatservice.chatui.message;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * base class of message format spans
 */
abstract class MessageSpan {
    private static final String TAG = "MessageSpan";
    /** text */
    public static final int TYPE_TEXT = 1;
    /** dialog */
    public static final int TYPE_DIALOG = 2;
    /** xml id */
    public static final int TYPE_XML = 3;
    /** xml id and property name */
    public static final int TYPE_XML_PRO = 4;
    /**click span matcher**/
    protected static final Pattern sPattern = Pattern.compile("\\{\\d+\\}");
    /** xml property name */
    protected String mProName;
    /** content type, see TYPE_* constants */
    protected int mContentType;
    /** background color */
    protected String mBackgroundColor;
    /** click info */
    protected ClickInfo mClickInfo;

    /**
     * Styles the whole text with this span's background and click; word subclasses override it to
     * style their word inside builder.
     */
    public void appendSpan(MsgItem msgItem, String textContent, boolean isSimpleMode,
                           SpannableStringBuilder builder) {
        appendTextSpan(msgItem, textContent, builder, textContent, null, mBackgroundColor, null, mClickInfo, isSimpleMode);
    }

    /**
     * append span to text content
     *
     * @param key          key
     * @param textColor    text color
     * @param bgColor      background color
     * @param underlineColor underline color
     */
    protected void appendTextSpan(MsgItem msgItem, String textContent, SpannableStringBuilder builder, String key, String textColor, String bgColor,String underlineColor, ClickInfo clickInfo, boolean isSimpleMode){
        if (TextUtils.isEmpty(textContent) || builder == null || TextUtils.isEmpty(key)) {
            return;
        }
        // Only the first occurrence of key is styled. start and end are offsets into textContent
        // and are applied to builder as they are, so builder must hold the same text. For example,
        // key "Gold" in "Get Gold" gives 4..8.
        int start = textContent.indexOf(key);
        if (start < 0 || start > textContent.length() - 1) {
            return;
        }
        int end = start + key.length();
        if (end < 0 || end > textContent.length()) {
            return;
        }
        // Simple mode drops the text and background colors and the click span but keeps the underline.
        if(!isSimpleMode) {
            appendTextColorSpan(builder, start, end, textColor);
            appendBackgroundSpan(builder, start, end, bgColor);
        }
        if(!TextUtils.isEmpty(underlineColor)){
            appendUnderlineColorSpan(builder, start, end, underlineColor);
        }
        // The hook runs once per styled word, after the color spans and before the click span, in
        // simple mode too.
        appendTextSpanExtension(msgItem,textContent,isSimpleMode,builder);
        // A click span needs both the switch to be enabled and full mode.
        if (SwitchManager.isEnable("ecg_universal_message_format_39_40_click") && !isSimpleMode) {
            appendClickSpan(msgItem, builder, start, end, clickInfo);
        }
    }

    protected void appendTextSpanExtension(MsgItem msgItem, String textContent, boolean isSimpleMode, SpannableStringBuilder builder){

    }

    /**
     * append text color span to builder
     *
     * @param builder spannableStringBuilder
     * @param start   start
     * @param end     end
     * @param color   color
     */
    protected static void appendTextColorSpan(SpannableStringBuilder builder, int start, int end, String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a color name. Anything else throws,
        // is logged, and adds no span. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // outside the span.
        try {
            int foregroundColor = Color.parseColor(color);
            builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            SDKLog.e(TAG, "appendTextColorSpan err:", e);
        }
    }

    /**
     * append underline color span to builder
     *
     * @param builder spannableStringBuilder
     * @param start   start
     * @param end     end
     * @param color   color
     */
    protected static void appendUnderlineColorSpan(SpannableStringBuilder builder, int start, int end, String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        try {
            // The color string is stored unparsed and UnderlineColorText parses it at draw time,
            // so a bad color still yields a plain underline.
            builder.setSpan(new UnderlineColorText(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            SDKLog.e(TAG, "appendTextColorSpan err:", e);
        }
    }

    /**
     * append background color span to builder
     *
     * @param builder spannableStringBuilder
     * @param start   start
     * @param end     end
     * @param color   color
     */
    protected static void appendBackgroundSpan(SpannableStringBuilder builder, int start, int end, String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        try {
            int backgroundColor = Color.parseColor(color);
            builder.setSpan(new BackgroundColorSpan(backgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            SDKLog.e(TAG, "appendBackgroundSpan err:", e);
        }
    }

    /**
     * append click span to builder
     *
     * @param builder spannableStringBuilder
     * @param start   start
     * @param end     end
     * @param info    click info
     */
    protected static void appendClickSpan(MsgItem msgItem,SpannableStringBuilder builder, int start, int end, ClickInfo info) {
        // A null click info adds no span, so the word is not clickable.
        if (info != null){
            builder.setSpan(new MessageClickSpan(msgItem,info), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * convert span to json
     *
     * @return json object
     */
    protected JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so unset fields are left out. These keys, including
            // "backGroundColor", must match the ones read in parse.
            json.putOpt("xmlPropertyName", mProName);
            json.putOpt("backGroundColor", mBackgroundColor);
            json.putOpt("contentType", mContentType);
            if (mClickInfo != null) {
                json.putOpt("clickInfo", mClickInfo.toJson());
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "toJson err:", e);
        }
        return json;
    }

    /**
     * get content
     *
     * @param content     content
     * @param contentType content type {@link #TYPE_DIALOG}, {@link #TYPE_XML}, {@link #TYPE_XML_PRO}
     * @param proName     xml property name
     * @return content string
     */
    protected static String getText(String content, int contentType, String proName) {
        // Any other type, including TYPE_TEXT and the -1 parse default, returns content as given.
        if (contentType == TYPE_DIALOG) {
            return getTextByDialog(content);

        } else if (contentType == TYPE_XML) {
            return getTextByXmlId(content);
        } else if (contentType == TYPE_XML_PRO) {
            return getTextByXmlId(content, proName);
        } else {
            return content;
        }
    }

    /**
     * get content by dialog
     *
     * @param content dialog key
     * @return content
     */
    protected static String getTextByDialog(String content) {
        return LanguageManager.getLangByKey(content);
    }

    /**
     * get content by xml
     *
     * @param xmlId xml id
     * @return content
     */
    protected static String getTextByXmlId(String xmlId) {
        // The JNI result is cast to String, so a result of any other type throws
        // ClassCastException here.
        return (String) JniController.getInstance().excuteJNIMethod("getNameById", new Object[]{xmlId});
    }

    /**
     * get content by xml
     *
     * @param xmlId xml id
     * @param proName xml property name
     * @return content
     */
    protected static String getTextByXmlId(String xmlId, String proName) {
        return (String) JniController.getInstance().excuteJNIMethod("getPropById", new Object[]{xmlId, proName});
    }

    /**
     * parse common span fields from json
     *
     * @param msgItemSpan span
     * @param json       span json
     */
    public static void parse(MessageSpan msgItemSpan, JSONObject json) {
        // optString yields "" for a missing key, so these fields are never null after parse. json
        // itself must not be null.
        msgItemSpan.mBackgroundColor = json.optString("backGroundColor");
        // -1 marks a missing type, for which getText returns the raw content.
        msgItemSpan.mContentType = json.optInt("contentType", -1);
        msgItemSpan.mProName = json.optString("xmlPropertyName");
        msgItemSpan.mClickInfo = ClickInfo.parse(json.optJSONObject("clickInfo"));
    }

    /**
     * Underline span whose line color can differ from the text color.
     */
    public static class UnderlineColorText extends UnderlineSpan {
        private String underlineColor;
        public UnderlineColorText(String color) {
            underlineColor = color;
        }

        @Override
        public void updateDrawState( TextPaint ds) {
            try {
                // Without a color of its own, the underline takes the current paint color.
                int color = ds.getColor();
                if(!TextUtils.isEmpty(underlineColor)) {
                    color = Color.parseColor(underlineColor);
                }
                // colored underline setter is hidden, so it is called by reflection
                Method method = TextPaint.class.getMethod("setUnderlineText", int.class, float.class);
                method.invoke(ds, color, 1.0f);
            } catch (Exception e) {
                // Any failure, such as the method being absent or the color failing to parse,
                // falls back to a plain underline in the paint color.
                ds.setUnderlineText(true);
            }
        }
    }
}
