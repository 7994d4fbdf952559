/*
 * Represents one formatted chat message and turns its text into a styled Spannable. It is built
 * either from a stored MsgItem or from a JSON string. The attached MessageExtra supplies the
 * formatting: getMessage first takes its content span, then lets it add spans that cover the whole
 * message.
 */
package com.dalrolio.chatservice.chatui.message;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.MsgItem;

import org.json.JSONObject;

/**
 * <P> Description: 带格式的消息 </P>
 */
public class CommonMessage {

    private static final String TAG = "CommonMessage";

    /**
     * channelType holds one of these codes. parse stores -1 when the key is missing, which matches
     * none of them.
     */
    public static final int TYPE_ALL = 100;

    public static final int TYPE_COUNTRY = 0;
    public static final int TYPE_ALLIANCE = 1;

    public static final int TYPE_USER = 2;

    public static final int TYPE_GROUP = 3;

    protected int channelType;

    protected String channelId;

    protected String content;

    protected MessageExtra extra;

    protected int post;

    public int getChannelType() {
        return channelType;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getPost() {
        return post;
    }

    public String getContent() {
        return content;
    }

    public MessageExtra getExtra() {
        return extra;
    }

    public Spannable getMessage() {
        // With empty content the result is an empty span even when extra exists, so no background
        // or click is attached.
        if (TextUtils.isEmpty(content)) {
            return new SpannableString("");
        }
        // The content as its format shows it (words replaced and styled), then the whole message's background and click.
        SpannableStringBuilder m = new SpannableStringBuilder(extra != null ? extra.getContentSpan() : content);
        if (extra != null) {
            // clicked is passed as false, so the whole-message spans are built for the unclicked
            // state.
            extra.appendSpan(m.toString(), false, m);
        }
        return m;
    }

    public CommonMessage() {
    }

    /** A chat message of this format: its words, with the format its attachment gives. */
    public CommonMessage(MsgItem item) {
        // channelId is not set on this path and stays null.
        channelType = item.channelType;
        content = item.msg;
        post = item.post;
        extra = item.getMessageExtra();
    }

    public static CommonMessage parse(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                throw new IllegalArgumentException("Json is null!");
            }
            CommonMessage commonMessage = new CommonMessage();
            JSONObject object = new JSONObject(json);
            commonMessage.channelType = object.optInt("channelType", -1);
            commonMessage.channelId = object.optString("channelId");
            commonMessage.content = object.optString("content");
            commonMessage.post = object.optInt("post", -1);
            // A missing or unparseable "extra" object leaves extra null, and the message is still
            // returned.
            commonMessage.extra = MessageExtra.parse(object.optJSONObject("extra"));
            if (commonMessage.extra != null) {
                // The extra's post and content are replaced with this message's values, so its
                // lazily built content comes from this message's text.
                commonMessage.extra.mPost = commonMessage.post;
                commonMessage.extra.mContent = commonMessage.content;
            }
            return commonMessage;
        } catch (Exception e) {
            SDKLog.e(TAG, "parse common message err:", e);
        }
        return null;
    }
}
