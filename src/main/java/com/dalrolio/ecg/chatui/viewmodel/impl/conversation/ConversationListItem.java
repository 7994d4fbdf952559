/*
 * Turns a conversation list from the data layer into rows for the list screen. Each factory reads
 * the conversations through a helper that treats a missing list as empty. wrapCustom also sorts
 * them into ordinary rows, moderator chats and blocked chats, then adds one combined row for each
 * group that is not empty.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.chatservice.chatui.helper.BlockHelper;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IConversationList;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;

import java.util.ArrayList;
import java.util.List;

/** The rows of a conversation list. */
public class ConversationListItem implements IConversationListView {
    private final List<IConversationView> rows;

    public ConversationListItem(List<IConversationView> rows) {
        this.rows = rows;
    }

    @Override
    public List<IConversationView> getConversationList() {
        return rows;
    }

    private static List<IConversation> conversations(IConversationList list) {
        // A null list, or a null conversation list inside it, gives a fresh empty list, so callers
        // can loop without checks.
        return list == null || list.getConversations() == null ? new ArrayList<IConversation>() : list.getConversations();
    }

    /** One row a conversation. */
    public static IConversationListView wrap(IConversationList list) {
        List<IConversationView> rows = new ArrayList<IConversationView>();
        for (IConversation conversation : conversations(list)) {
            IConversationView row = BaseConversationItem.wrap(conversation);
            // Conversations that BaseConversationItem.wrap turns into null are left out.
            if (row != null) rows.add(row);
        }
        return new ConversationListItem(rows);
    }

    /** The blocked chats, one row each. */
    public static IConversationListView wrapBlock(IConversationList list) {
        // Gives the same rows as wrap; there is no block filtering here.
        return wrap(list);
    }

    /** The chats with moderators, one row each. */
    public static IConversationListView wrapMod(IConversationList list) {
        return wrap(list);
    }

    /**
     * The custom tab: a row a conversation, but the chats with moderators in one row and the
     * blocked chats in one row, at the end.
     */
    public static IConversationListView wrapCustom(IConversationList list) {
        List<IConversationView> rows = new ArrayList<IConversationView>();
        List<IConversation> mods = new ArrayList<IConversation>();
        List<IConversation> blocked = new ArrayList<IConversation>();
        for (IConversation conversation : conversations(list)) {
            ChatChannel channel = (ChatChannel) conversation.getConversation();
            // The moderator check runs first, so a moderator chat that is also blocked is counted
            // under moderators.
            if (channel != null && channel.isModChannel()) {
                mods.add(conversation);
            } else if (BlockHelper.isBlock(channel)) {
                blocked.add(conversation);
            } else {
                IConversationView row = BaseConversationItem.wrap(conversation, true);
                if (row != null) rows.add(row);
            }
        }
        // For A (plain), B (moderator), C (blocked) and D (plain), the rows are A, D, then the
        // moderator row, then the blocked row. Empty groups add no row.
        if (!mods.isEmpty()) rows.add(BaseConversationItem.wrapMod(mods));
        if (!blocked.isEmpty()) rows.add(BaseConversationItem.wrapBlock(blocked));
        return new ConversationListItem(rows);
    }
}
