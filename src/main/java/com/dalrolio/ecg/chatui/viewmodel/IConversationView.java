package com.dalrolio.ecg.chatui.viewmodel;

import android.text.Spannable;

import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;

import java.util.List;

public interface IConversationView<T extends IConversation> extends IAvatarView {

    T getConversation();

    boolean isSystem();

    boolean isAlliance();

    boolean isCountry();

    Spannable getTitle();

    Spannable getContent();

    boolean hasUnread();

    boolean hasUnhandledRP();

    List<IMessage> getUnhandledRPMessage();

    int getUnreadCount();

    IMessage getUnreadMessage();

    List<IMessageView> getMessages();

    boolean hasMoreData();

    boolean hasDraft();

    String getDraft();

    List<InputAtContent> getDraftAtList();

    void saveDraft(String draft, List<InputAtContent> atList);

    List<IFriend> getAtList();

    String getTime();

    boolean markAsRead();

    boolean dividerEnable();

    boolean deleteEnable();

    boolean delete();

    boolean isSendEnable();

    boolean isHornEnable();

    boolean isVoiceEnable();

    boolean isRedPackageEnable();

    String getSendHint();

    void sendMessage(String message);

    void sendMessage(String message, List<InputAtContent> atlist);

    void sendHornMessage(String message, boolean isAll);

    void sendHornMessage(String message, List<InputAtContent> atList, boolean isAll);

    void sendEmoji(Emoji emoji);

    void sendVoice(String voiceMp3, int duration);
    
}
