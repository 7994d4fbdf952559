/*
 * Merges the country system conversation and an optional alliance one into a single conversation.
 * Messages, the last message and the unread count are rebuilt from both sources on every call, and
 * nothing is cached here. Marking as read is passed to both sources. The wrapped channel is the
 * country one, and there is more history if either source has more.
 */
package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.impl.message.BaseMessage;

import java.util.ArrayList;
import java.util.List;

/** The system notices in one conversation: the country's and, with an alliance, the alliance's. */
public class SystemConversation extends SystemChannelConversation {
    private final IConversation countrySystem;
    private final IConversation allianceSystem;

    public SystemConversation(IConversation countrySystem, IConversation allianceSystem) {
        // countrySystem must be non-null and a BaseConversation, or this cast or call throws;
        // allianceSystem may be null.
        super(((BaseConversation) countrySystem).getConversation(), countrySystem.hasMoreData()
                || allianceSystem != null && allianceSystem.hasMoreData());
        this.countrySystem = countrySystem;
        this.allianceSystem = allianceSystem;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public List<IMessage> getMessages() {
        List<IMessage> messages = new ArrayList<IMessage>(countrySystem.getMessages());
        if (allianceSystem != null) messages.addAll(allianceSystem.getMessages());
        // Re-sorted because the alliance messages are appended after every country message,
        // whatever their times.
        BaseMessage.sort(messages);
        return messages;
    }

    @Override
    public IMessage getLastMessage() {
        // Builds and sorts the whole merged list only to take its newest entry; gives null when
        // both sources are empty.
        List<IMessage> messages = getMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Override
    public int getUnreadCount() {
        return countrySystem.getUnreadCount() + (allianceSystem != null ? allianceSystem.getUnreadCount() : 0);
    }

    @Override
    public boolean markAsRead() {
        // The country call runs first and the alliance call sits before the && so it always runs;
        // the result is true only if every present source reports true.
        boolean read = countrySystem.markAsRead();
        return allianceSystem != null ? allianceSystem.markAsRead() && read : read;
    }
}
