/*
 * Wraps a ChatChannel as an IConversation: wrap picks the subclass from the channel type, and each
 * method reads or writes the channel's fields or hands the channel to MessageHelper,
 * MessageManager or MessageSenderManager. The unread count, draft and its mentions live on the
 * channel itself, so changes show in every wrapper of the same channel, while hasMore and
 * hasAtMessage are fixed when the wrapper is made. The send switch and hint come from
 * MessageManager and are the same for every conversation.
 */
package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import android.text.TextUtils;

import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.ecg.chatui.chat.MessageSenderManager;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.data.model.impl.message.MessageHelper;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.manager.MessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation over one chat channel: its messages, unread state, draft and sending, through
 * MessageHelper, MessageManager and MessageSenderManager. The type follows the channel
 * (WrapUtils.wrapConversationType).
 */
public abstract class BaseConversation implements IConversation<ChatChannel> {
    /**
     * May be null; the unread, draft, recipient and read methods check for it, while the helper
     * calls pass it on as it is.
     */
    protected final ChatChannel channel;
    protected final boolean hasMore;
    /**
     * Set by whoever builds the wrapper and never recomputed, so markAsRead does not clear
     * hasUnreadAtMessage.
     */
    protected final boolean hasAtMessage;

    protected BaseConversation(ChatChannel channel, boolean hasMore, boolean hasAtMessage) {
        this.channel = channel;
        this.hasMore = hasMore;
        this.hasAtMessage = hasAtMessage;
    }

    /** The conversation of a channel, by its type. */
    public static IConversation wrap(ChatChannel channel, boolean hasMore, boolean hasAtMessage) {
        // No channel, no conversation. Channel types 10 and 8 get the system conversations, which
        // take no mention flag; unlisted types get Conversation.
        if (channel == null) return null;
        switch (channel.channelType) {
            case 0:
                return new CountryConversion(channel, hasMore, hasAtMessage);
            case 1:
                return new AllianceConversation(channel, hasMore, hasAtMessage);
            case 7:
                return new BattleConversion(channel, hasMore, hasAtMessage);
            case 10:
                return new CountrySystemConversation(channel, hasMore);
            case 8:
                return new AllianceSystemConversation(channel, hasMore);
            default:
                return new Conversation(channel, hasMore, hasAtMessage);
        }
    }

    @Override
    public ChatChannel getConversation() {
        return channel;
    }

    @Override
    public int getType() {
        return WrapUtils.wrapConversationType(channel);
    }

    @Override
    public boolean isSingle() {
        return WrapUtils.isSingleChat(channel);
    }

    /** A one-to-one chat is with its user; a room or group is named after itself. */
    @Override
    public IRecipient getRecipient() {
        if (channel == null) return null;
        // For a one-to-one channel the channel id is mapped to a uid by ChannelManager and the
        // name is that user's; otherwise the channel's own id and name text. Both are read once,
        // so the returned recipient does not follow later renames.
        final String id = channel.isUserChatChannel()
                ? ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID) : channel.channelID;
        final String name = channel.isUserChatChannel() ? UserManager.getInstance().getNameStr(id) : channel.nameText;
        return new IRecipient() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getRecipientId() {
                return id;
            }
        };
    }

    @Override
    public IMessage getLastMessage() {
        return MessageHelper.getLastMessage(channel);
    }

    @Override
    public List<IMessage> getMessages() {
        return MessageHelper.getMessages(channel);
    }

    @Override
    public int getUnreadCount() {
        return channel == null ? 0 : channel.unreadCount;
    }

    /** The oldest unread message, or null. */
    @Override
    public IMessage getUnreadMessage() {
        List<IMessage> messages = getMessages();
        // Assumes messages oldest first: with 10 messages and 3 unread the index is 7, the first
        // of the last three; an unread count of 15 with 10 loaded is clamped to index 0.
        int unread = Math.min(getUnreadCount(), messages.size());
        return unread == 0 ? null : messages.get(messages.size() - unread);
    }

    @Override
    public boolean hasUnreadAtMessage() {
        return hasAtMessage;
    }

    @Override
    public boolean hasUnhandledRPMessage() {
        return !getUnhandledRPMessage().isEmpty();
    }

    @Override
    public List<IMessage> getUnhandledRPMessage() {
        // Looked up by conversation type, not by channel, so conversations of one type share the
        // answer.
        return MessageHelper.getUnhandledRPMessage(getType());
    }

    @Override
    public boolean hasMoreData() {
        return hasMore;
    }

    @Override
    public boolean hasDraft() {
        // An empty draft counts as no draft.
        return channel != null && !TextUtils.isEmpty(channel.draft);
    }

    @Override
    public String getDraft() {
        return channel == null ? null : channel.draft;
    }

    @Override
    public List<InputAtContent> getDraftAtList() {
        return channel == null ? null : channel.draftAtList;
    }

    @Override
    public void saveDraft(String draft, List<InputAtContent> atList) {
        if (channel == null) return;
        channel.draft = draft;
        // A null mention list is stored as an empty one; the time stamps when the draft was saved.
        channel.draftAtList = atList == null ? new ArrayList<InputAtContent>() : atList;
        channel.draftTime = System.currentTimeMillis();
    }

    @Override
    public List<IFriend> getAtList() {
        return MessageHelper.getAtList(channel);
    }

    /** The messages count as read; so do the mentions of the player. */
    @Override
    public boolean markAsRead() {
        if (channel == null) return false;
        channel.unreadCount = 0;
        // Zeroes the in-memory count and clears the stored unread mentions of the channel's chat
        // table.
        DBManager.getInstance().clearUnreadAt(channel.getChatTable());
        return true;
    }

    /** One-to-one chats and groups may be deleted. */
    @Override
    public boolean deleteEnable() {
        int type = getType();
        // One-to-one (3), group (4) and cross-server group (7), by IConversation's type codes.
        return type == 3 || type == 4 || type == 7;
    }

    @Override
    public boolean delete() {
        // Short-circuits, so the helper is never asked to delete a conversation that may not be
        // deleted.
        return deleteEnable() && MessageHelper.deleteConversation(channel);
    }

    @Override
    public boolean isSendEnable() {
        return MessageManager.getInstance().isSendEnable();
    }

    @Override
    public boolean isHornEnable() {
        return MessageHelper.isHornEnable(getType());
    }

    @Override
    public boolean isVoiceEnable() {
        return MessageHelper.isVoiceEnable(channel);
    }

    @Override
    public boolean isRedPackageEnable() {
        return MessageHelper.isRedPackageEnable(channel);
    }

    @Override
    public String getSendHint() {
        return MessageManager.getInstance().getSendHint();
    }

    @Override
    public void sendMessage(String message) {
        MessageManager.getInstance().sendMessage(channel, message);
    }

    @Override
    public void sendMessage(String message, List<InputAtContent> atList) {
        // Used when the text carries mentions; the plain overload sends without them.
        MessageManager.getInstance().sendMessageWithAt(channel, message, atList);
    }

    @Override
    public void sendHornMessage(String message, boolean usePoint) {
        MessageManager.getInstance().sendHornMessage(channel, message, usePoint);
    }

    @Override
    public void sendHornMessage(String message, List<InputAtContent> atList, boolean usePoint) {
        MessageManager.getInstance().sendHornMessageWithAt(channel, message, atList, usePoint);
    }

    @Override
    public void sendEmoji(Emoji emoji) {
        MessageManager.getInstance().sendEmoji(channel, emoji);
    }

    @Override
    public void sendVoice(String path, int duration) {
        // Voice goes through MessageSenderManager, every other kind through MessageManager.
        MessageSenderManager.getInstance().sendVoice(channel, path, duration);
    }
}
