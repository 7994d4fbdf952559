/*
 * Translates chat-service values into chat UI values and back: message item types, channel types,
 * conversation types, conversation and group ids, and chat kind checks. The methods keep no state
 * of their own, but random-chat detection reads the current room ids and groups from
 * WebSocketManager, and the global/local id swaps read GlobalConversation and LocalConversation.
 * The object overloads handle null first and then delegate to the int or String overloads.
 * wrapConversationId builds on wrapConversationType, so changing a number in one table also
 * changes the ids derived from it.
 */
package com.dalrolio.ecg.chatui.data.utils;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.chatui.helper.RallyMessageHelper;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.chatservice.util.ChannelUtils;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.GlobalConversation;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.LocalConversation;
import com.dalrolio.ecg.chatui.manager.ChatManager;

/**
 * Maps chat service message and channel types to chat UI types and back.
 */
public class WrapUtils {
    /**
     * Special message kinds are checked before the generic item type, so they take priority:
     * support operations and game shares give 6, and lord showdown messages give 7. Any other
     * message has its item type remapped, for example 4 gives 2, and any unlisted type gives 0.
     */
    public static int wrapMessageType(MsgItem messageItem) {
        if (RallyMessageHelper.isSupportOp(messageItem) || CommonMessageHelper.isGameShare(messageItem)) {
            return 6;
        }

        if (messageItem!=null && messageItem.isLordShowdownMessage()) {
            return 7;
        }
        int messageType = messageItem.getMsgItemType(ChatManager.getContext());
        switch (messageType) {
            case 2:
                return 1;
            case 3:
                return 3;
            case 4:
                return 2;
            case 6:
                return 5;
            case 8:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Unlike the int-only overload, type 0 is split by channel id: the country system id gives 10
     * and any other id gives 8. Unlisted types pass through unchanged instead of becoming -1.
     */
    public static int wrapChannelType(String channelId, int channelType) {
        switch (channelType) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 13;
            case 6:
                return 12;
            case 7:
                return 11;
            case 8:
                return 7;
            case 999:
                return 6;
            case 0:
                if ("country_system_conversation_id".equals(channelId)) {
                    return 10;
                }
                return 8;
            default:
                return channelType;
        }
    }

    /**
     * A null channel is treated as type 3. A random chat gets the global (6) or local (5) type
     * only when its id equals the socket manager's current room id and that room's group name
     * matches; any other random chat falls through to the plain type mapping.
     */
    public static int wrapConversationType(ChatChannel chatChannel) {
        if (chatChannel == null) {
            return 3;
        }
        if (ChannelUtils.isRandomChat(chatChannel.channelType) && !TextUtils.isEmpty(chatChannel.channelID)) {
            if (chatChannel.channelID.equals(WebSocketManager.globalRandomRoomId) &&
                    "global".equals(WebSocketManager.globalRandomGroup)) {
                return 6;
            } else if (chatChannel.channelID.equals(WebSocketManager.localRandomRoomId) &&
                    "local".equals(WebSocketManager.localRandomGroup)) {
                return 5;
            }
        }
        return wrapConversationType(chatChannel.channelType);
    }

    public static String wrapConversationId(ChatChannel chatChannel) {
        if (chatChannel == null) {
            return null;
        }
        int conversationType = WrapUtils.wrapConversationType(chatChannel);
        String conversationId;
        // Types 0, 5 and 6 each share one fixed id, so all channels of such a type collapse into a
        // single conversation; every other type keeps its own channel id.
        switch (conversationType) {
            case 0:
                conversationId = "system_conversation_id";
                break;
            case 6:
                conversationId="global_conversation_id";
                break;
            case 5:
                conversationId= "local_conversation_id";
                break;
            default:
                conversationId = chatChannel.channelID;
                break;
        }
        return conversationId;
    }

    public static String wrapConversationId(String chatChannelId) {
        if (TextUtils.isEmpty(chatChannelId)) {
            return null;
        }
        // The prefix keeps standalone ids apart from channel ids; for example "abc" becomes
        // "standalone@abc", and a null or empty id gives null.
        return "standalone@" + chatChannelId;
    }

    public static int wrapGroupType(ChatChannel chatChannel) {
        if (chatChannel == null) {
            return 0;
        }
        return wrapGroupType(chatChannel.channelType);
    }

    /**
     * Group types 3 and 11 give 0, 0 gives 3, and 1 gives 4; any other value falls back to 3, the
     * same as 0. A null channel in the object overload gives 0 instead.
     */
    public static int wrapGroupType(int chatChannelType) {
        switch (chatChannelType) {
            case 3:
            case 11:
                return 0;
            case 0:
                return 3;
            case 1:
                return 4;
            default:
                return 3;
        }
    }

    /**
     * Swaps the live global or local conversation id for its fixed placeholder id; wrapChannelId
     * below does the reverse, and any other id passes through both unchanged.
     */
    public static String wrapGroupId(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            if (groupId.equals(GlobalConversation.getConversationId())) {
                return "global_conversation_id";
            } else if (groupId.equals(LocalConversation.getConversationId())) {
                return "local_conversation_id";
            }
        }
        return groupId;
    }

    public static String wrapChannelId(String groupId) {
        if ("global_conversation_id".equals(groupId)) {
            return GlobalConversation.getConversationId();
        } else if ("local_conversation_id".equals(groupId)) {
            return LocalConversation.getConversationId();
        }
        return groupId;
    }

    /**
     * Same table as the two-argument overload, but any unlisted type, including 0, gives -1.
     */
    public static int wrapChannelType(int channelType) {
        switch (channelType) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 13;
            case 6:
                return 12;
            case 7:
                return 11;
            case 8:
                return 7;
            case 999:
                return 6;
            default:
                return -1;
        }
    }

    /**
     * Inverts wrapChannelType: for example wrapChannelType(5) is 13 and this maps 13 back to 5.
     * The values 8 and 10, the two results for channel type 0, both give 0.
     */
    public static int wrapConversationType(int channelType) {
        switch (channelType) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 6:
                return 999;
            case 7:
                return 8;
            case 8:
            case 10:
                return 0;
            case 11:
                return 7;
            case 12:
                return 6;
            case 13:
                return 5;
            default:
                return -1;
        }
    }

    public static boolean isSingleChat(ChatChannel chatChannel) {
        if (chatChannel == null) {
            return false;
        }
        return WrapUtils.isSingleChat(chatChannel.channelType);
    }

    /**
     * Any type outside the multi-chat set counts as single, so unknown values are single chats;
     * the null-channel overload returns false instead.
     */
    public static boolean isSingleChat(int channelType) {
        return !isMultiChat(channelType);
    }

    public static boolean isGroupChat(ChatChannel channel) {
        if (channel == null) {
            return false;
        }
        return isGroupChat(channel.channelType);
    }

    /**
     * Type 11 is a group chat here but is not in the multi-chat set, so isSingleChat(11) is also
     * true.
     */
    public static boolean isGroupChat(int channelType) {
        return channelType == 3 || channelType == 11;
    }

    public static boolean isMultiChat(int channelType) {
        return channelType == 0 ||
                channelType == 7 ||
                channelType == 1 ||
                channelType == 8 ||
                channelType == 3 ||
                channelType == 10
                ;
    }

}
