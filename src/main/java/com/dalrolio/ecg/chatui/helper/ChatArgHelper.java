/*
 * Static guards that report whether a chat UI wrapper is non-null and carries the chat-service
 * model object the UI casts it to.
 */
package com.dalrolio.ecg.chatui.helper;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IMessage;

//用来检查参数类型是否正确
public class ChatArgHelper {

    /**
     * Only MsgItem payloads pass; a null wrapper or a null payload returns false rather than
     * throwing.
     */
    public static boolean checkMessage(IMessage message) {
        if (message == null || message.getMessage() == null) return false;
        return message.getMessage() instanceof MsgItem;
    }

    public static boolean checkConversation(IConversation conversation) {
        if (conversation == null || conversation.getConversation() == null) return false;
        return conversation.getConversation() instanceof ChatChannel;
    }

    public static boolean checkFriend(IFriend friend) {
        if (friend == null || friend.getFriend() == null) return false;
        return friend.getFriend() instanceof UserInfo;
    }

    /**
     * Groups, like conversations, are backed by ChatChannel, so both checks accept the same
     * payload type.
     */
    public static boolean checkGroup(IGroup group) {
        if (group == null || group.getGroup() == null) return false;
        return group.getGroup() instanceof ChatChannel;
    }

}
