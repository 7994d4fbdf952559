/*
 * Wraps one group chat as a row: it returns the group and draws its avatar through AvatarHelper.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.helper.AvatarHelper;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/** A group chat's row. */
public class GroupItem implements IGroupView {
    private final IGroup group;

    public GroupItem(IGroup group) {
        this.group = group;
    }

    @Override
    public IGroup getGroup() {
        return group;
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        // AvatarHelper is given the group itself, not a player.
        AvatarHelper.setAvatar(avatarView, group);
    }

    @Override
    public void showPlayer() {
    }

    public static IGroupView wrap(IGroup group) {
        return new GroupItem(group);
    }
}
