/*
 * Builds chat-screen data from a ChatChannel: its message list and last message, @-mention
 * candidates and pending red-package messages, plus feature checks and conversation deletion.
 * getMessages merges the stored msgList with sendingMsgList, dropping pending items that
 * isEqualMessage finds already stored, and getLastMessage(ChatChannel) builds on it. Most public
 * methods catch exceptions, log them through SDKLog and fall back to null, false or the list built
 * so far. All methods are static and keep no state; the channels, managers and switches they read
 * are shared.
 */
package com.dalrolio.ecg.chatui.data.model.impl.message;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.listener.MessageWrapper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.dot.RedPackageDot;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.chatservice.util.MessageUtils;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageHelper {

    private static final String TAG = "MessageHelper";

    /**
     * Null for a null or empty list, else the tail; a size of 3 gives index 2.
     */
    public static <E> E getLastMessage(List<E> list) {
        try {
            if (list == null || list.isEmpty()) return null;
            int i = list.size();
            return list.get(i - 1);
        } catch (Exception e) {
            SDKLog.e(TAG, "getLastMessage err:", e);
        }
        return null;
    }

    /**
     * Entries from getAtListForChannel are dropped when null, when their uid is empty or when it
     * is the current user's uid; the rest are wrapped by BaseFriend.wrap with true.
     */
    public static List<IFriend> getAtList(ChatChannel channel) {
        List<IFriend> list = new ArrayList<>();
        try {
            List<UserInfo> result = getAtListForChannel(channel);
            if (result == null || result.isEmpty()) return list;
            for (UserInfo info : result) {
                if (info == null) continue;
                if (TextUtils.isEmpty(info.uid)) continue;
                if (info.uid.equals(UserManager.getInstance().getCurrentUserId())) continue;
                list.add(BaseFriend.wrap(info, true));
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getAtList err:", e);
        }
        return list;
    }

    /**
     * Empty for a null channel or for a type that isSupportAtMessage rejects. Type 0 copies
     * getCurrentCountryLoadUser and type 1 copies getAllianceAtMemberList. Any other type looks up
     * each uid in memberUidArray with getUser and adds the result unchecked, which getAtList then
     * filters.
     */
    private static List<UserInfo> getAtListForChannel(ChatChannel chatChannel) {
        List<UserInfo> tempUserList = new ArrayList<>();
        if (chatChannel == null || !MessageUtils.isSupportAtMessage(chatChannel.channelType)) {
            return tempUserList;
        }
        if (chatChannel.channelType == 0) {
            tempUserList.addAll(UserManager.getInstance().getCurrentCountryLoadUser());
        } else if (1 == chatChannel.channelType) {
            tempUserList.addAll(UserManager.getInstance().getAllianceAtMemberList());
        } else {
            for (String uid : chatChannel.memberUidArray) {
                tempUserList.add(UserManager.getInstance().getUser(uid));
            }
        }
        return tempUserList;
    }

    /**
     * Stored items with text are wrapped, and each one removes its matching pending copies from
     * temp so nothing shows twice. The two parts are sorted separately and the pending ones
     * appended, so they follow every stored message whatever their time: stored A and B plus
     * pending B2 (equal to B) and C give A, B, C.
     */
    public static List<IMessage> getMessages(ChatChannel channel) {
        List<IMessage> list = new ArrayList<>();
        if (channel == null) return list;
        try {
            List<MsgItem> temp = getSendMessage(channel); // 临时存放待发送消息
            int size = channel.msgList != null ? channel.msgList.size() : 0;
            for (int i = 0; i < size; i++) {
                MsgItem current = channel.msgList.get(i);
                if (current == null) continue;
                if (TextUtils.isEmpty(current.msg)) continue; // 移除内容为空的消息
                list.add(BaseMessage.wrap(current));
                removeHasSendMessage(temp, current);
            }
            BaseMessage.sort(list);

            List<IMessage> sendList = new ArrayList<>(temp.size());
            for (MsgItem item : temp) {
                if (item == null) continue;
                if (TextUtils.isEmpty(item.msg)) continue;
                sendList.add(BaseMessage.wrap(item));
            }
            BaseMessage.sort(sendList);
            list.addAll(sendList);
        } catch (Exception e) {
            SDKLog.e(TAG, "getMessages err:" + e);
        }
        return list;
    }

    /**
     * Only message types 1 and 2 are served, else an empty list. WrapUtils maps the type to a
     * channel type, and ChannelManager's map is scanned for items of that channel type not sent by
     * the current user.
     */
    public static List<IMessage> getUnhandledRPMessage(int messageType) {
        if (messageType != 1 && messageType != 2) {
            return new ArrayList<>();
        }
        int channelType = WrapUtils.wrapChannelType(messageType);
        Map<String, MsgItem> map = ChannelManager.getInstance().getUnHandleRedPackageMap();
        List<IMessage> list = new ArrayList<>();
        try {
            if (map == null) return list;
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry == null) continue;
                MsgItem msgItem = (MsgItem) entry.getValue();
                if (msgItem == null) continue;
                if (msgItem.channelType != channelType) continue;
                if (msgItem.isSelfMsg()) continue;
                // handleRedPackageFinishState runs before messageState is read, so the test sees
                // the state after that call; state 1 or a negative state is kept.
                msgItem.handleRedPackageFinishState();
                if (msgItem.messageState == 1 || msgItem.messageState < 0) {
                    list.add(BaseMessage.wrap(msgItem));
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getUnhandledRPMessage err:", e);
        }
        return list;
    }

    /**
     * Removes through the iterator while walking, so every matching item goes, duplicates
     * included.
     */
    private static void removeHasSendMessage(List<MsgItem> list, MsgItem message) {
        Iterator<MsgItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            MsgItem item = iterator.next();
            if (isEqualMessage(item, message)) {
                iterator.remove();
            }
        }
    }

    /**
     * The result is a new list, so getMessages can remove from it without touching sendingMsgList.
     */
    private static List<MsgItem> getSendMessage(ChatChannel channel) {
        List<MsgItem> list = new ArrayList<>();
        try {
            int size = channel.sendingMsgList != null ? channel.sendingMsgList.size() : 0;
            for (int i = 0; i < size; i++) {
                MsgItem sendingItem = channel.sendingMsgList.get(i);
                if (sendingItem == null) continue;
                if (TextUtils.isEmpty(sendingItem.msg)) continue; // 移除内容为空的消息
                list.add(sendingItem); // 显示在消息list 的结尾部分
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getSendMessage err:" + e);
        }
        return list;
    }

    /**
     * A non-empty draft wins. Otherwise the full getMessages list is built and its last element
     * returned, which is a pending message whenever one is pending.
     */
    public static IMessage getLastMessage(ChatChannel channel) {
        if (channel == null) {
            return null;
        }

        try {
            if (!TextUtils.isEmpty(channel.draft)) {
                return BaseMessage.wrapDraftMessage(channel);
            } else {
                List<IMessage> list = getMessages(channel);
                if (list != null && !list.isEmpty()) {
                    return list.get(list.size() - 1);
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getLastMessage err:" + e);
        }
        return null;
    }

    /**
     * && binds tighter than ||: the ecg_chat_horn switch must be on, and the type must be 1, or 8
     * with isEatChickenBattle false.
     */
    public static boolean isHornEnable(int channelType) {
        return SwitchManager.isEnable("ecg_chat_horn")
                && (channelType == 1
                || channelType == 8
                        && !ChatServiceController.isEatChickenBattle());
    }

    /**
     * With the ecg_support_audio_message switch off, every channel is disabled. Otherwise the
     * first matching kind, in this order, picks the switch that is read, and no match gives false.
     */
    public static boolean isVoiceEnable(ChatChannel channel) {
        if (channel == null) return false;
        if (SwitchManager.isDisable("ecg_support_audio_message")) return false;
        if (channel.isCountryChannel() || 11 == channel.channelType) {
            return SwitchManager.isEnable("ecg_support_audio_message_country");
        } else if (channel.isAllianceChannel()) {
            return SwitchManager.isEnable("ecg_support_audio_message_alliance");
        } else if (channel.isModChannel()) {
            return SwitchManager.isEnable("ecg_support_audio_message_single_mod");
        } else if (channel.isUserChatChannel()) {
            return SwitchManager.isEnable("ecg_support_audio_message_single");
        } else if (3 == channel.channelType) {
            return SwitchManager.isEnable("ecg_support_audio_message_group");
        }
        return false;
    }

    /**
     * Every call reports the result through RedPackageDot; an exception from either call gives
     * false.
     */
    public static boolean isRedPackageEnable(ChatChannel channel) {
        try {
            boolean result = RedPackageManager.getInstance().isRedPackageEnable(channel);
            RedPackageDot.sendRedEnvelopeSwitch(result);
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null channel throws inside the try, so it is logged and gives false, as does any type but
     * 2, 3 or 11.
     */
    public static boolean deleteConversation(ChatChannel channel) {
        try {
            if (channel == null) {
                throw new IllegalArgumentException("Conversation is null!");
            } else if (channel.channelType == 2) {
                return deleteSingleConversation(channel);
            } else if (channel.channelType == 3
                    || channel.channelType == 11) {
                return deleteGroupConversation(channel);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteConversation err:", e);
        }
        return false;
    }

    /**
     * The uid comes from the channel id. The code passed with it is set by the first check that
     * matches: 2 for isModChannel, 3 for isDriftingBottleChannel, 4 for isNearbyChannel, else 1.
     * The local delete, the WebSocketManager request and the MessageWrapper notice run in that
     * order, and true is returned without checking them.
     */
    private static boolean deleteSingleConversation(ChatChannel channel) {
        if (channel == null || channel.channelType != 2) {
            return false;
        }
        String uid = ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID);
        int first;
        if (channel.isModChannel()) {
            first = 2;
        } else if (channel.isDriftingBottleChannel()) {
            first = 3;
        } else if (channel.isNearbyChannel()) {
            first = 4;
        } else {
            first = 1;
        }
        ChannelManager.getInstance().deleteChannel(channel);
        WebSocketManager.getInstance().deleteUserMessage(uid, first);
        MessageWrapper.getInstance().onMessageDelete(channel.channelID, channel.channelType);
        return true;
    }

    private static boolean deleteGroupConversation(ChatChannel channel) {
        if (channel == null
                || channel.channelType != 3
                && channel.channelType != 11) {
            return false;
        }
        // The room id is read before the local delete, as the uid is in the single case.
        String roomId = MessageUtils.getMessageRoomId(channel);
        ChannelManager.getInstance().deleteChannel(channel);
        WebSocketManager.getInstance().deleteRoomMessage(roomId);
        MessageWrapper.getInstance().onMessageDelete(channel.channelID, channel.channelType);
        return true;
    }

    /**
     * Two nulls are equal and one null is not, both for the messages and for their wrapped
     * objects; | and & evaluate both sides. Two MsgItem objects are compared by fields, anything
     * else by equals.
     */
    public static boolean isEqualMessage(IMessage first, IMessage other) {
        if (isNull(first) | isNull(other)) {
            return isNull(first) & isNull(other);
        }
        Object fir = first.getMessage();
        Object oth = other.getMessage();
        if (isNull(fir) | isNull(oth)) {
            return isNull(fir) & isNull(oth);
        }
        if (isMsgItem(fir) & isMsgItem(oth)) {
            return isEqualMessage((MsgItem) fir, (MsgItem) oth);
        }
        return fir.equals(oth);
    }

    /**
     * Equal when isSelfMsg agrees for both, sendLocalTime matches and the texts match, with null
     * and empty counting as equal; e.g. two self messages with equal times and texts null and ""
     * are equal.
     */
    private static boolean isEqualMessage(MsgItem first, MsgItem other) {
        if (isNull(first) | isNull(other)) {
            return isNull(first) & isNull(other);
        }
        if (first.isSelfMsg() ^ other.isSelfMsg()) return false;
        if (first.sendLocalTime != other.sendLocalTime) return false;
        if (TextUtils.isEmpty(first.msg)) return TextUtils.isEmpty(other.msg);
        return first.msg.equals(other.msg);
    }

    private static boolean isMsgItem(Object object) {
        return object != null && object instanceof MsgItem;
    }

    private static boolean isNull(Object object) {
        return object == null;
    }
}
