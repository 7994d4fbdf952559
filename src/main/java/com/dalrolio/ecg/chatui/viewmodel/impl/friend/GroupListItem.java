/*
 * Turns a group list from the data layer into one GroupItem row per group, keeping their order.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IGroupList;
import com.dalrolio.ecg.chatui.viewmodel.IGroupListView;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;

import java.util.ArrayList;
import java.util.List;

/** A list of group chats' rows. */
public class GroupListItem implements IGroupListView {
    private final List<IGroupView> groups;

    public GroupListItem(List<IGroupView> groups) {
        this.groups = groups;
    }

    @Override
    public List<IGroupView> getGroupList() {
        return groups;
    }

    public static IGroupListView wrap(IGroupList list) {
        List<IGroupView> rows = new ArrayList<IGroupView>();
        // A null list or a null group collection gives an empty row list, so lists built by wrap
        // never hold null.
        if (list != null && list.getGroups() != null) {
            for (IGroup group : list.getGroups()) rows.add(GroupItem.wrap(group));
        }
        return new GroupListItem(rows);
    }
}
