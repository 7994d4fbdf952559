package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;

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

    public static IGroupView wrap(IGroup group) {
        return new GroupItem(group);
    }
}
