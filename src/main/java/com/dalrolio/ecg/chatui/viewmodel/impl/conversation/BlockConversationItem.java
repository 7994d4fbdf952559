package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import android.text.Spannable;
import android.text.SpannableString;

import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.List;

public class BlockConversationItem implements IConversationView {

    private List<IConversation> conversations;
    private boolean dividerEnable;

    public BlockConversationItem(List<IConversation> conversations) {
        this.conversations = conversations;
    }

    public BlockConversationItem(List<IConversation> conversations, boolean dividerEnable) {
        this.conversations = conversations;
        this.dividerEnable = dividerEnable;
    }

    @Override
    public IConversation getConversation() {
        return null;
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
        return new SpannableString(LanguageManager.getLangKey("101744"));
    }

    @Override
    public Spannable getContent() {
        return null;
    }

    @Override
    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }

    @Override
    public boolean hasUnhandledRP() {
        return false;
    }

    @Override
    public IMessage getUnreadMessage() {
        return null;
    }

    @Override
    public List<IMessage> getUnhandledRPMessage() {
        return null;
    }

    @Override
    public int getUnreadCount() {
        int unreadCount = 0;
        if (conversations == null || conversations.isEmpty()) {
            return unreadCount;
        }
        for (IConversation conversation : conversations) {
            unreadCount += conversation.getUnreadCount();
        }
        return unreadCount;
    }

    @Override
    public List<IMessageView> getMessages() {
        return null;
    }

    @Override
    public boolean hasMoreData() {
        return false;
    }

    @Override
    public boolean hasDraft() {
        return false;
    }

    @Override
    public String getDraft() {
        return null;
    }

    @Override
    public List<InputAtContent> getDraftAtList() {
        return null;
    }

    @Override
    public void saveDraft(String draft, List atList) {

    }

    @Override
    public List<IFriend> getAtList() {
        return null;
    }

    @Override
    public String getTime() {
        return null;
    }

    @Override
    public boolean markAsRead() {
        return false;
    }

    @Override
    public boolean dividerEnable() {
        return false;
    }

    @Override
    public boolean deleteEnable() {
        return false;
    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public boolean isSendEnable() {
        return false;
    }

    @Override
    public boolean isHornEnable() {
        return false;
    }

    @Override
    public boolean isVoiceEnable() {
        return false;
    }

    @Override
    public boolean isRedPackageEnable() {
        return false;
    }

    @Override
    public String getSendHint() {
        return null;
    }

    @Override
    public void sendMessage(String message) {

    }

    @Override
    public void sendMessage(String message, List atlist) {

    }

    @Override
    public void sendHornMessage(String message, boolean isAll) {

    }

    @Override
    public void sendHornMessage(String message, List atList, boolean isAll) {

    }

    @Override
    public void sendEmoji(Emoji emoji) {

    }

    @Override
    public void sendVoice(String voiceMp3, int duration) {

    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        if (avatarView != null) {
            avatarView.setIconResource(R.drawable.fans_event_icon);
        }
    }

    @Override
    public void showPlayer() {

    }
}
