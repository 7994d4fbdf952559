package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.helper.AvatarHelper;
import com.dalrolio.ecg.chatui.helper.TextMessageHelper;
import com.dalrolio.ecg.chatui.manager.ChatManager;
import com.dalrolio.ecg.chatui.helper.TipMessageHelper;
import com.dalrolio.ecg.chatui.manager.FriendManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseConversationItem implements IConversationView {

    protected IConversation conversation;
    protected boolean dividerEnable;

    public BaseConversationItem(IConversation conversation) {
        this(conversation, false);
    }


    public BaseConversationItem(IConversation conversation, boolean dividerEnable) {
        this.conversation = conversation;
        this.dividerEnable = dividerEnable;
    }

    public IConversation getConversation() {
        return conversation;
    }

    @Override
    public boolean isSystem() {
        return false;
    }

    @Override
    public boolean isAlliance() {
        return false;
    }

    @Override
    public boolean isCountry() {
        return false;
    }

    @Override
    public Spannable getTitle() {
        if (conversation == null || conversation.getRecipient() == null) {
            return null;
        }
        if (TextUtils.isEmpty(conversation.getRecipient().getName())) {
            return null;
        }
        String uid = conversation.getRecipient().getRecipientId();
        if (FriendManager.getInstance().isCurrentFriend(uid)) {
            return new SpannableString(LanguageManager.getLangByKey("105564"));
        }
        return new SpannableString(conversation.getRecipient().getName());
    }

    @Override
    public Spannable getContent() {
        if (conversation != null && conversation.getLastMessage() != null) {
            return TextMessageHelper.getConversationText(conversation, new TextView(ChatManager.getContext()));
        }
        return new SpannableString("");
    }

    @Override
    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }

    @Override
    public boolean hasUnhandledRP() {
        if (conversation == null) {
            return false;
        }
        return conversation.hasUnhandledRPMessage();
    }

    @Override
    public int getUnreadCount() {
        if (conversation == null) {
            return 0;
        }
        return conversation.getUnreadCount();
    }

    @Override
    public IMessage getUnreadMessage() {
        return conversation != null ? conversation.getUnreadMessage() : null;
    }

    @Override
    public List<IMessage> getUnhandledRPMessage() {
        return conversation != null ? conversation.getUnhandledRPMessage() : null;
    }

    @Override
    public boolean hasMoreData() {
        if (conversation == null) {
            return false;
        }
        return conversation.hasMoreData();
    }

    @Override
    public boolean hasDraft() {
        if (conversation == null) {
            return false;
        }
        return conversation.hasDraft();
    }

    @Override
    public String getDraft() {
        if (conversation == null) {
            return null;
        }
        return conversation.getDraft();
    }

    @Override
    public List<InputAtContent> getDraftAtList() {
        if (conversation == null) {
            return null;
        }
        return conversation.getDraftAtList();
    }

    @Override
    public void saveDraft(String draft, List atList) {
        if (conversation == null) {
            return;
        }
        conversation.saveDraft(draft, atList);
    }

    @Override
    public List<IFriend> getAtList() {
        if (conversation == null) {
            return new ArrayList<IFriend>();
        }
        return conversation.getAtList();
    }

    @Override
    public String getTime() {
        if (conversation == null || conversation.getLastMessage() == null) {
            return null;
        }
        return TimeManager.getReadableTime(conversation.getLastMessage().getTime() * 1000L);
    }

    @Override
    public List<IMessageView> getMessages() {
        List<IMessageView> messages = new ArrayList<>();
        if (conversation == null) {
            return messages;
        }
        IMessage lastTipMessage = null;
        for (IMessage message : (List<IMessage>) conversation.getMessages()) {
            IMessageView item = MessageItem.wrap(message);
            boolean showTip = TipMessageHelper.isShowTimeTip(message, lastTipMessage);
            item.setShowTimeTip(showTip);
            messages.add(item);
            if (showTip) {
                lastTipMessage = message;
            }
        }
        return messages;
    }

    @Override
    public boolean dividerEnable() {
        return dividerEnable;
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        AvatarHelper.setAvatar(avatarView, conversation);
    }

    @Override
    public boolean markAsRead() {
        if (conversation != null) {
            return conversation.markAsRead();
        }
        return false;
    }

    @Override
    public boolean deleteEnable() {
        if (conversation == null) {
            return false;
        }
        return conversation.deleteEnable();
    }

    @Override
    public boolean delete() {
        if (conversation == null) {
            return false;
        }
        return conversation.delete();
    }

    @Override
    public boolean isSendEnable() {
        return conversation != null ? conversation.isSendEnable() : false;
    }

    @Override
    public boolean isHornEnable() {
        return conversation != null ? conversation.isHornEnable() : false;
    }

    @Override
    public boolean isVoiceEnable() {
        return conversation != null ? conversation.isVoiceEnable() : false;
    }

    @Override
    public boolean isRedPackageEnable() {
        return conversation != null ? conversation.isRedPackageEnable() : false;
    }

    @Override
    public String getSendHint() {
        return conversation != null ? conversation.getSendHint() : "";
    }

    @Override
    public void sendMessage(String message) {
        if (conversation != null) {
            conversation.sendMessage(message);
        }
    }

    @Override
    public void sendMessage(String message, List atlist) {
        if (conversation != null) {
            conversation.sendMessage(message, atlist);
        }
    }

    @Override
    public void sendHornMessage(String message, boolean isAll) {
        if (conversation != null) {
            conversation.sendHornMessage(message, isAll);
        }
    }

    @Override
    public void sendHornMessage(String message, List atList, boolean isAll) {
        if (conversation != null) {
            conversation.sendHornMessage(message, atList, isAll);
        }
    }

    @Override
    public void sendEmoji(Emoji emoji) {
        if (conversation != null) {
            conversation.sendEmoji(emoji);
        }
    }

    @Override
    public void sendVoice(String voiceMp3, int duration) {
        if (conversation != null) {
            conversation.sendVoice(voiceMp3, duration);
        }
    }

    public static IConversationView wrap(IConversation conversation) {
        return wrap(conversation, false);
    }

    public static IConversationView wrap(IConversation conversation, boolean dividerEnable) {
        if (conversation == null) {
            return null;
        }
        switch (conversation.getType()) {
            case 0:
                return new SystemItem(conversation, dividerEnable);
            case 1:
                return new CountryItem(conversation, dividerEnable);
            case 2:
                return new AllianceItem(conversation, dividerEnable);
            case 3:
                return new ConversationItem(conversation, dividerEnable);
            case 4:
            case 5:
            case 6:
                return new GroupConversationItem(conversation, dividerEnable);
            case 8:
                return new BattleItem(conversation, dividerEnable);
            default:
                return new ConversationItem(conversation, dividerEnable);
        }
    }

    public static IConversationView wrapBlock(List<IConversation> blockConversations) {
        return new BlockConversationItem(blockConversations);
    }

    public static IConversationView wrapMod(List<IConversation> moderatorsConversations) {
        return new ModConversationItem(moderatorsConversations);
    }

    @Override
    public void showPlayer() {

    }
}
