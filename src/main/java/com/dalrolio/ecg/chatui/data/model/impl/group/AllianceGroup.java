/*
 * Wraps a channel as a group whose type is always TYPE_ALLIANCE_CHAT; everything else comes from
 * BaseGroup.
 */
package com.dalrolio.ecg.chatui.data.model.impl.group;

import com.dalrolio.chatservice.model.ChatChannel;

/** The alliance channel as a group. */
public class AllianceGroup extends BaseGroup {
    public AllianceGroup(ChatChannel channel) {
        super(channel);
    }

    @Override
    public int getType() {
        return TYPE_ALLIANCE_CHAT;
    }
}
