/*
 * Wraps a channel as a group whose type is always TYPE_CROSS_CHAT; the rest comes from BaseGroup.
 */
package com.dalrolio.ecg.chatui.data.model.impl.group;

import com.dalrolio.chatservice.model.ChatChannel;

/** A cross-server group chat. */
public class CrossGroup extends BaseGroup {
    public CrossGroup(ChatChannel channel) {
        super(channel);
    }

    @Override
    public int getType() {
        return TYPE_CROSS_CHAT;
    }
}
