package com.dalrolio.chatservice.chatui.helper;

import android.app.Activity;
import android.text.Spannable;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.message.CommonMessage;
import com.dalrolio.chatservice.chatui.message.MessageExtra;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.activity.ChatActivity;

/** The chat's common messages: the server's universal format (post 39 and 40, switch ecg_universal_message_format_39_40). */
public class CommonMessageHelper {
    private static final String TAG = "CommonMessageHelper";

    /**
     * The game's "send a message" to a player: the one-to-one conversation with that user is
     * started (it then lists among the recent contacts) and its chat screen opens over the game,
     * as GameAction opens it for a player.
     */
    public static void sendCommonMessage(final String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        ChannelManager.getInstance().getChannel(ChannelManager.CHANNEL_TYPE_USER, userId);
        SDKLog.d(TAG, "conversation with " + userId);
        final Activity activity = ChatServiceController.hostActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatActivity.showActivity(activity, userId, 3);
            }
        });
    }

    public static boolean isCommonMessage(MsgItem item) {
        return item != null && (item.post == 39 || item.post == 40)
                && SwitchManager.isEnable("ecg_universal_message_format_39_40");
    }

    /** The whole message styled as its format says (CommonMessage); the plain text when it has none. */
    public static Spannable getMessageSpan(MsgItem item) {
        return new CommonMessage(item).getMessage();
    }

    /** The message's universal format: its own (post 39/40), or a game share's card in its attachment. */
    private static MessageExtra extra(MsgItem item) {
        MessageExtra extra = item == null ? null : item.getMessageExtra();
        if (extra == null && isGameShare(item) && !TextUtils.isEmpty(item.attachmentId)) {
            extra = MessageExtra.parse(item.attachmentId);
        }
        return extra;
    }

    /** The preview of the message (its content's words). */
    public static CharSequence getMessageContent(MsgItem item) {
        MessageExtra extra = extra(item);
        return extra != null ? extra.getContent() : item.msg;
    }

    public static CharSequence getMessageTitleSpan(MsgItem item, boolean ended) {
        MessageExtra extra = extra(item);
        return extra != null ? extra.getTitleSpan(ended) : "";
    }

    /** The message's bubble: a picture of the app by this name, else the CDN's nine-patch of it. */
    public static boolean hasBubbleImage(MsgItem item) {
        MessageExtra extra = extra(item);
        return extra != null && extra.hasBubbleImage();
    }

    public static String getBubbleImage(MsgItem item) {
        MessageExtra extra = extra(item);
        return extra != null ? extra.getBubbleImage() : null;
    }

    public static String getBubbleName(MsgItem item) {
        return getBubbleImage(item);
    }

    public static boolean isSupportExpire(MsgItem item) {
        MessageExtra extra = extra(item);
        return extra != null && extra.isSupportExpire();
    }

    /** Seconds left before the card expires. */
    public static int getExpireDuration(MsgItem item) {
        MessageExtra extra = extra(item);
        return extra != null ? extra.getExpireDuration() : 0;
    }

    public static CharSequence getExpireTip(MsgItem item) {
        return isSupportExpire(item) ? extra(item).getExpireSpan() : "";
    }

    /** A game share: a card that opens a place in the game. */
    public static boolean isGameShare(MsgItem item) {
        return item != null && item.isGameShareMessage();
    }

    /** A common (server-formatted) message sent as a horn, shown in the horn banner. */
    public static boolean isCommonHorn(MsgItem item) {
        return item != null && item.isHornMessage() && item.attachmentId != null && item.attachmentId.startsWith("{");
    }
}
