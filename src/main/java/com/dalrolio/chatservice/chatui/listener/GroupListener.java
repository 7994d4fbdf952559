package com.dalrolio.chatservice.chatui.listener;

/** Hears of group chats being created, joined, renamed, left (see GroupWrapper). */
public interface GroupListener {
    void onGroupCreate(String groupId, int groupType, String creator);

    void onGroupInvite(String groupId, String members);

    void onGroupRename(String groupId, String name);

    void onGroupKick(String groupId, String members);

    void onGroupQuit(String groupId);
}
