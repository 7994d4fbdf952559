/*
 * Passes each group-chat event to every registered GroupListener, in registration order, on the
 * caller's thread.
 */
package com.dalrolio.chatservice.chatui.listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the group chats' events to the listeners registered. */
public class GroupWrapper {
    private static final GroupWrapper instance = new GroupWrapper();
    /**
     * Copy-on-write: each dispatch iterates a snapshot, so a listener can register or remove
     * itself during a callback without breaking the loop. The change takes effect from the next
     * event.
     */
    private final List<GroupListener> listeners = new CopyOnWriteArrayList<GroupListener>();

    public static GroupWrapper getInstance() {
        return instance;
    }

    public void registerGroupListener(GroupListener listener) {
        // A listener already present, compared by equals, is not added again, so registering twice
        // still delivers each event once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeGroupListener(GroupListener listener) {
        listeners.remove(listener);
    }

    public void onGroupCreate(String groupId, int groupType, String creator) {
        for (GroupListener listener : listeners) listener.onGroupCreate(groupId, groupType, creator);
    }

    public void onGroupInvite(String groupId, String members) {
        for (GroupListener listener : listeners) listener.onGroupInvite(groupId, members);
    }

    public void onGroupRename(String groupId, String name) {
        for (GroupListener listener : listeners) listener.onGroupRename(groupId, name);
    }

    public void onGroupKick(String groupId, String members) {
        for (GroupListener listener : listeners) listener.onGroupKick(groupId, members);
    }

    public void onGroupQuit(String groupId) {
        for (GroupListener listener : listeners) listener.onGroupQuit(groupId);
    }
}
