/*
 * Finds the newest displayable chat message across a set of channels: the country system channel,
 * the alliance system channel when the current user has an alliance id, and every channel returned
 * for the ids "message" and "mod". For each channel, getLastMessage merges its received messages
 * with its pending sending messages, drops sending items that duplicate a received one, sorts by
 * time and takes the last. getCustomLastMessage then applies the same sort-and-take-last to the
 * per-channel results. Failures are logged and turned into null.
 */
package com.dalrolio.chatservice.chatui.helper;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LastMessageHelper {

    private static final String TAG = "LastMessageHelper";

    /**
     * Channels that yield no candidate (null, blocked or without text) are skipped. Null is
     * returned both when nothing is found and when an exception is caught, so callers must treat
     * null as "no message".
     */
    public static MsgItem getCustomLastMessage() {
        try {
            List<ChatChannel> channels = getCustomChannelList();
            List<MsgItem> lastMessageList = new ArrayList<>(channels.size());
            for(ChatChannel channel : channels) {
                MsgItem messageItem =  getLastMessage(channel);
                if(messageItem != null) {
                    lastMessageList.add(messageItem);
                }
            }
            sortMessage(lastMessageList);
            return getLastMessage(lastMessageList);
        } catch (Exception e) {
            SDKLog.e(TAG, "getCustomLastMessage err:", e);
        }
        return null;
    }

    /**
     * 国家系统会话、联盟系统会话、"message" 和 "mod" 会话，未初始加载的会手动调用loadMore
     * @return 需要查看的有效会话
     */
    private static List<ChatChannel> getCustomChannelList() {
        List<ChatChannel> channels = new ArrayList<>();
        // The country system channel is added unconditionally, even if the manager returns null;
        // the load loop below and getLastMessage both skip null entries.
        channels.add(ChannelManager.getInstance().getCountrySysChannel());
        if (hasAllianceConversation()) {
            channels.add(ChannelManager.getInstance().getAllianceSysChannel());
        }

        channels.addAll(ChannelManager.getInstance().getAllMsgChannelById("message"));
        channels.addAll(ChannelManager.getInstance().getAllMsgChannelById("mod"));

        // Loading is triggered for every channel not yet initially loaded before any message is
        // read; the result reflects whatever msgList holds when getLastMessage runs.
        for(ChatChannel channel : channels) {
            if(channel != null && !channel.hasInitLoaded()) {
                channel.loadMoreMsg();
            }
        }
        return channels;
    }

    /**
     * Returns the newest message with non-empty text from the channel, counting both received and
     * still-sending messages. Returns null for a null or blocked channel, or when no message has
     * text.
     */
    public static MsgItem getLastMessage(ChatChannel chatChannel) {
        List<MsgItem> needShowMessages = new ArrayList<>();
        try {
            if (chatChannel == null) {
                return null;
            }
            if (BlockHelper.isBlock(chatChannel)) {
                return null;
            }
            // Pending messages are collected first so that each received item below can remove its
            // pending duplicate.
            List<MsgItem> sendMessages = getSendMessage(chatChannel);
            if (chatChannel.msgList != null) {
                for(MsgItem item : chatChannel.msgList) {
                    if(item != null && !TextUtils.isEmpty(item.msg)) {
                        needShowMessages.add(item);
                        // 判断当前item在待发送消息里是否存在
                        removeHasSendMessage(sendMessages, item);
                    }
                }
            }

            List<MsgItem> lastSendMessages = new ArrayList<>(sendMessages.size());
            for(MsgItem item : sendMessages) {
                if(item != null && !TextUtils.isEmpty(item.msg)) {
                    lastSendMessages.add(item);
                }
            }

            // Sending items are appended after received ones, which matters for ties because
            // Collections.sort is stable. Example: a received item with createTime 100 and a
            // sending item with createTime 0 and sendLocalTime 100 both sort at 100, and the
            // sending item stays last and is returned.
            needShowMessages.addAll(lastSendMessages);
            sortMessage(needShowMessages);
            return getLastMessage(needShowMessages);
        } catch (Exception e) {
            SDKLog.e(TAG, "getMessages err:" + e);
        }
        return null;
    }

    /**
     * After sortMessage, the final element has the greatest time. Returns null for a null or empty
     * list.
     */
    private static <E> E getLastMessage(List<E> list) {
        try {
            if(list == null || list.isEmpty()) {
                return null;
            }
            return list.get(list.size() - 1);
        } catch (Exception e) {
            SDKLog.e(TAG, "getLastMessage err:", e);
        }
        return null;
    }

    /**
     * 按照时间先后排序
     */
    private static void sortMessage(List<MsgItem> needShowMessages) {
        if(needShowMessages == null || needShowMessages.isEmpty()) {
            return;
        }
        // Orders items by ascending getTime, with null items placed first, so the last element is
        // the newest non-null message.
        Collections.sort(needShowMessages, new Comparator<MsgItem>() {
            @Override
            public int compare(MsgItem o1, MsgItem o2) {
                if(o1 == null) {
                    return o2 == null ? 0 : -1;
                }
                if(o2 == null) {
                    return 1;
                }
                if(getTime(o1) > getTime(o2)) {
                    return 1;
                } else if(getTime(o1) == getTime(o2)) {
                    return 0;
                }
                return -1;
            }
        });
    }

    /**
     * Removes every pending item that isEqualMessage matches, not just the first. Removal goes
     * through the iterator so the traversal does not throw.
     */
    private static void removeHasSendMessage(List<MsgItem> sendMessages, MsgItem item) {
        Iterator<MsgItem> iterator = sendMessages.iterator();
        while (iterator.hasNext()) {
            MsgItem sendItem = iterator.next();
            if(isEqualMessage(sendItem, item)) {
                iterator.remove();
            }
        }
    }

    /**
     * Copies only non-null sending items that have text. A null sendingMsgList gives an empty
     * list, never null.
     */
    private static List<MsgItem> getSendMessage(ChatChannel chatChannel) {
        List<MsgItem> needSendMessage = new ArrayList<>();
        try {
            if(chatChannel.sendingMsgList != null) {
                for(MsgItem item : chatChannel.sendingMsgList) {
                    if(item != null && !TextUtils.isEmpty(item.msg)) {
                        needSendMessage.add(item);
                    }
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getSendMessage err:" + e);
        }
        return needSendMessage;
    }

    /**
     * True only when there is a current user whose allianceId is non-empty.
     */
    private static boolean hasAllianceConversation() {
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo == null) {
            return false;
        }
        return !TextUtils.isEmpty(userInfo.allianceId);
    }

    /**
     * Two nulls match and one null does not. Otherwise both must agree on isSelfMsg, share the
     * same sendLocalTime and carry the same text, with null and empty text counted as equal.
     * createTime is not compared, so a received copy with a server time still matches its pending
     * original.
     */
    private static boolean isEqualMessage(MsgItem messageA, MsgItem messageB) {
        boolean isNullMsgA = isNull(messageA);
        boolean isNullMsgB = isNull(messageB);
        if (isNullMsgA | isNullMsgB) {
            return isNullMsgA & isNullMsgB;
        }
        boolean isSelfSendA = messageA.isSelfMsg();
        boolean isSelfSendB = messageB.isSelfMsg();
        if(isSelfSendA ^ isSelfSendB) {
            return false;
        }

        if (messageA.sendLocalTime == messageB.sendLocalTime) {
            if (TextUtils.isEmpty(messageA.msg)) {
                return TextUtils.isEmpty(messageB.msg);
            }
            return messageA.msg.equals(messageB.msg);
        }
        return false;
    }

    /**
     * Prefers createTime and falls back to sendLocalTime when createTime is zero or negative. For
     * example, createTime 0 with sendLocalTime 50 sorts at 50.
     */
    private static long getTime(MsgItem messageItem) {
        return messageItem.createTime > 0 ? messageItem.createTime : messageItem.sendLocalTime;
    }

    private static boolean isNull(Object value) {
        return value == null;
    }
}
