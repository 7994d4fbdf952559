/*
 * The contract the chat screens use for one conversation: reading its messages and unread state,
 * keeping a draft with its mentions, checking which send features are open, and sending text,
 * horn, emoji and voice messages.
 */
package com.dalrolio.ecg.chatui.data.model;

import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.model.InputAtContent;

import java.util.List;

/**
 * A conversation of the chat UI (T: the channel it wraps). Types: 0 system, 1 country, 2
 * alliance, 3 one-to-one, 4 group, 5 local room, 6 global room, 7 cross-server group, 8 battle,
 * 999 custom.
 */
public interface IConversation<T> {
    T getConversation();

    int getType();

    boolean isSingle();

    IRecipient getRecipient();

    IMessage getLastMessage();

    List<IMessage> getMessages();

    int getUnreadCount();

    /**
     * In BaseConversation, the oldest unread message, or null when nothing is unread.
     */
    IMessage getUnreadMessage();

    boolean hasUnreadAtMessage();

    boolean hasUnhandledRPMessage();

    List<IMessage> getUnhandledRPMessage();

    boolean hasMoreData();

    boolean hasDraft();

    String getDraft();

    List<InputAtContent> getDraftAtList();

    void saveDraft(String draft, List<InputAtContent> atList);

    List<IFriend> getAtList();

    /**
     * In BaseConversation, false only when there is no channel.
     */
    boolean markAsRead();

    /**
     * deleteEnable gates delete; BaseConversation allows it for types 3, 4 and 7.
     */
    boolean deleteEnable();

    boolean delete();

    boolean isSendEnable();

    boolean isHornEnable();

    boolean isVoiceEnable();

    boolean isRedPackageEnable();

    String getSendHint();

    void sendMessage(String message);

    void sendMessage(String message, List<InputAtContent> atList);

    void sendHornMessage(String message, boolean usePoint);

    void sendHornMessage(String message, List<InputAtContent> atList, boolean usePoint);

    void sendEmoji(Emoji emoji);

    void sendVoice(String path, int duration);
}
