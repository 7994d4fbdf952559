/*
 * Wraps a channel as a group that always reports TYPE_GROUP_CHAT; the rest comes from BaseGroup.
 */
package com.dalrolio.ecg.chatui.data.model.impl.group;

import com.dalrolio.chatservice.model.ChatChannel;

/** A group chat. */
public class Group extends BaseGroup {
    public Group(ChatChannel channel) {
        super(channel);
    }

    @Override
    public int getType() {
        return TYPE_GROUP_CHAT;
    }
}
