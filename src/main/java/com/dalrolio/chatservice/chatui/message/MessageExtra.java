/*
 * Holds a message's formatting attachment: source, horn flag, post, bubble images, title, content
 * and end-time parts, and click-recording settings. It is parsed from the attachment JSON and
 * fills lazily cached title and content strings and spans for display. On a game click it decides
 * whether the click is allowed, writes the clicked state into the message's attachment and
 * database row, and then runs the click. toJson writes the keys that parse reads, adding the
 * clicked flag only when a click is being saved.
 */
package com.dalrolio.chatservice.chatui.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.db.DBManager;

import org.json.JSONObject;

/**
 * <P> Description: 消息扩展 </P>
 */
public class MessageExtra extends MessageSpan {

    private static final String TAG = "MessageExtra";

    public static final int FROM_GAME = 1;
    public static final int FROM_SERVER = 2;
    public static final int FROM_WEB = 3;

    /**
     * 来源 1 游戏 2 服务起下发 3 Web端转发
     */
    protected int mSourceType;

    /**
     * 是否显示传声筒icon 1 显示 0 不显示
     */
    protected int mIsShowHorn;

    protected String mContent;

    /**
     * 职位
     */
    protected int mPost;

    /**
     * 聊天气泡图片
     */
    protected String mBubbleImage;

    /**
     * 标题信息
     */
    protected TitleInfo mTitleInfo;

    /**
     * 内容信息
     */
    protected ContentInfo mContentInfo;

    /**
     * 结束时间
     */
    protected EndTimeInfo mEndTimeInfo;

    /**
     * 是否能点击自己的消息
     */
    protected int mSelfCanClick;

    /**
     * 点击是否记录状态 1 是 0 否
     */
    protected int mRecordClickState;

    /**
     * 点击后的气泡图片
     */
    protected String mClickBubbleImage;

    /**
     * Set only by the three-argument constructor, and passed to ContentInfo when the content span
     * is built.
     */
    protected MsgItem mMessage;

    /**
     * The string caches are refilled while empty and the span caches while null. gotoGame clears
     * the content span cache after a recorded click.
     */
    private String mContentCache;

    private String mTitleCache;

    private Spannable mContentSpanCache;

    private Spannable mTitleSpanCache;

    /**
     * Set to 1 by gotoGame when clicks are recorded. hasClicked ignores it unless
     * recordClickStatus is true.
     */
    private int mClicked;

    public MessageExtra() {
    }

    public MessageExtra(MsgItem message, String content, String extra) {
        this.mMessage = message;
        this.mContent = content;
        // The JSON is parsed into a temporary object and its fields copied over. mMessage and
        // mContent keep the constructor arguments, and a failed parse leaves every attachment
        // field at its default.
        MessageExtra messageExtra = parse(extra);
        if (messageExtra != null) {
            clone(messageExtra);
        }
    }

    /**
     * References are copied, so the title, content, end-time and click objects are shared with the
     * source. mContent, mMessage and the caches are not copied.
     */
    private void clone(MessageExtra extra) {
        this.mSourceType = extra.mSourceType;
        this.mIsShowHorn = extra.mIsShowHorn;
        this.mPost = extra.mPost;
        this.mBubbleImage = extra.mBubbleImage;
        this.mTitleInfo = extra.mTitleInfo;
        this.mContentInfo = extra.mContentInfo;
        this.mEndTimeInfo = extra.mEndTimeInfo;
        this.mSelfCanClick = extra.mSelfCanClick;
        this.mRecordClickState = extra.mRecordClickState;
        this.mClickBubbleImage = extra.mClickBubbleImage;
        this.mClicked = extra.mClicked;
        this.mClickInfo = extra.mClickInfo;
        this.mContentType = extra.mContentType;
        this.mProName = extra.mProName;
        this.mBackgroundColor = extra.mBackgroundColor;
    }

    public boolean isShowHorn() {
        return mIsShowHorn == 1;
    }

    public boolean canSelfClick() {
        return mSelfCanClick == 1;
    }

    public boolean recordClickStatus() {
        return mRecordClickState == 1;
    }

    public boolean hasClicked() {
        // With click recording off, a message never counts as clicked, whatever mClicked holds.
        if (!recordClickStatus()) {
            return false;
        }
        return mClicked == 1;
    }

    public boolean hasBubbleImage() {
        return !TextUtils.isEmpty(mBubbleImage);
    }

    public String getBubbleImage() {
        return mBubbleImage;
    }

    public boolean hasClickBubbleImage() {
        return !TextUtils.isEmpty(mClickBubbleImage);
    }

    public String getClickBubbleImage() {
        return mClickBubbleImage;
    }

    public String getTitle() {
        // An empty title is not cached, so it is requested again on each call.
        if (TextUtils.isEmpty(mTitleCache)) {
            if (mTitleInfo != null) {
                mTitleCache = mTitleInfo.getTitle();
            } else {
                mTitleCache = "";
            }
        }
        return mTitleCache;
    }

    public Spannable getTitleSpan(boolean clicked) {
        // The span is built once, using the clicked flag of the first call. Later calls return
        // that span whatever flag they pass.
        if (mTitleSpanCache == null) {
            if (mTitleInfo != null) {
                mTitleSpanCache = mTitleInfo.getSpan(getTitle(), clicked);
            } else {
                mTitleSpanCache = new SpannableString(getTitle());
            }
        }
        return mTitleSpanCache;
    }

    public String getContent() {
        // Placeholders are replaced through ContentInfo.getContent. As with the title, an empty
        // result is recomputed on each call.
        if (TextUtils.isEmpty(mContentCache)) {
            if (mContentInfo != null) {
                mContentCache = mContentInfo.getContent(mContent);
            } else {
                mContentCache = mContent;
            }
        }
        return mContentCache;
    }

    public Spannable getContentSpan() {
        if (mContentSpanCache == null) {
            if (mContentInfo != null) {
                // hasClicked chooses the clicked text color.
                mContentSpanCache = mContentInfo.getSpan(mMessage, getContent(), hasClicked());
            } else {
                mContentSpanCache = new SpannableString(getContent());
            }
        }
        return mContentSpanCache;
    }

    public boolean isSupportExpire() {
        return mEndTimeInfo != null;
    }

    public int getExpireDuration() {
        if (mEndTimeInfo != null) {
            return mEndTimeInfo.getExpireDuration();
        }
        return 0;
    }

    public Spannable getExpireSpan() {
        // Valid only when isSupportExpire() is true, since mEndTimeInfo is used without a check.
        return mEndTimeInfo.getSpan();
    }

    public void appendSpan(String message, boolean clicked, SpannableStringBuilder m) {
        super.appendSpan(mMessage, message, clicked, m);
    }

    @Override
    public JSONObject toJson() {
        return toJson(false);
    }

    public JSONObject toJson(boolean needClick) {
        JSONObject cacheJson = super.toJson();
        try {
            cacheJson.put("sourceType", mSourceType);
            cacheJson.put("isShowHorn", mIsShowHorn);
            cacheJson.put("post", mPost);
            cacheJson.put("bubbleImageName", mBubbleImage);
            if (mTitleInfo != null) {
                cacheJson.putOpt("titleInfo", mTitleInfo.toJson());
            }
            if (mContentInfo != null) {
                cacheJson.putOpt("contentInfo", mContentInfo.toJson());
            }
            if (mEndTimeInfo != null) {
                cacheJson.putOpt("endTimeInfo", mEndTimeInfo.toJson());
            }
            cacheJson.put("isSelfCanClick", mSelfCanClick);
            cacheJson.put("recordClickStatu", mRecordClickState);
            // Plain toJson output leaves out the clicked state. Only the save in gotoGame asks for
            // it.
            if (needClick) {
                cacheJson.put("hasClicked", mClicked);
            }
            cacheJson.put("clickedBubbleImageName", mClickBubbleImage);
        } catch (Exception e) {
            SDKLog.d(TAG, "toJson err:", e);
        }
        return cacheJson;
    }

    public static void gotoGame(Context context, MsgItem message) {
        gotoGame(context, message, null);
    }

    /**
     * Goes to the game with the clicked word's own click info, or with the message's (its
     * content's) when clickInfo is null.
     */
    public static void gotoGame(Context context, MsgItem message, ClickInfo clickInfo) {
        if (message == null || message.getMessageExtra() == null) {
            return;
        }
        MessageExtra messageExtra = message.getMessageExtra();
        // A user's own message is clickable only when isSelfCanClick was 1. parse stores -1 when
        // that key is missing.
        if (message.isSelfMsg() && !messageExtra.canSelfClick()) {
            // 自己的消息
            return;
        }

        // Another user's message can be clicked once while recording is on. After that, hasClicked
        // blocks it.
        if (!message.isSelfMsg() && messageExtra.hasClicked()) {
            // 对方的消息。是否点击过
            return;
        }

        if (clickInfo == null && messageExtra.mContentInfo != null) {
            clickInfo = messageExtra.mContentInfo.mClickInfo;
        }
        if (clickInfo == null) {
            // 没有跳转事件
            return;
        }

        if (messageExtra.recordClickStatus()) {
            // 记录点击状态
            messageExtra.mClicked = 1;
            JSONObject cacheJson = messageExtra.toJson(true);
            if (cacheJson != null) {
                if (message.chatChannel != null) {
                    message.attachmentId = cacheJson.toString();
                    DBManager.getInstance().updateMessage(message, message.chatChannel.getChatTable());
                }
            }
        }
        clickInfo.gotoGame(context);
        message.invalidMessageExtra();
        // Cleared so the next getContentSpan call rebuilds the content with the clicked color.
        messageExtra.mContentSpanCache = null;
    }

    public static MessageExtra parse(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                throw new IllegalArgumentException("Json is null!");
            }
            return parse(new JSONObject(json));
        } catch (Exception e) {
            SDKLog.e(TAG, "parse message extra err:", e);
        }
        return null;
    }

    public static MessageExtra parse(JSONObject cacheJson) {
        try {
            if (cacheJson == null) {
                throw new IllegalArgumentException("MessageExtra is null!");
            }
            MessageExtra messageExtra = new MessageExtra();
            parse(messageExtra, cacheJson);
            // Missing numeric keys default to 0, except isSelfCanClick, which defaults to -1.
            // Missing strings become empty.
            messageExtra.mSourceType = cacheJson.optInt("sourceType", 0);
            messageExtra.mIsShowHorn = cacheJson.optInt("isShowHorn", 0);

            messageExtra.mBubbleImage = cacheJson.optString("bubbleImageName");
            messageExtra.mPost = cacheJson.optInt("post", 0);
            {
                JSONObject object = cacheJson.optJSONObject("titleInfo");
                if (object != null) {
                    messageExtra.mTitleInfo = TitleInfo.parse(object);
                }
            }
            // ContentInfo.parse returns null for a missing object, so mContentInfo stays null in
            // that case.
            messageExtra.mContentInfo = ContentInfo.parse(cacheJson.optJSONObject("contentInfo"));
            {
                JSONObject object = cacheJson.optJSONObject("endTimeInfo");
                if (object != null) {
                    messageExtra.mEndTimeInfo = EndTimeInfo.parse(object);
                }
            }
            messageExtra.mSelfCanClick = cacheJson.optInt("isSelfCanClick", -1);
            messageExtra.mRecordClickState = cacheJson.optInt("recordClickStatu", 0);
            messageExtra.mClickBubbleImage = cacheJson.optString("clickedBubbleImageName");
            messageExtra.mClicked = cacheJson.optInt("hasClicked", 0);
            return messageExtra;
        } catch (Exception e) {
            SDKLog.e(TAG, "parse message extra err:", e);
        }
        return null;
    }
}
