/*
 * Holds the list it is given without copying it, so getGroups returns that same list and changes
 * to it show through.
 */
package com.dalrolio.ecg.chatui.data.model.impl.group;

import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IGroupList;

import java.util.List;

public class GroupList implements IGroupList {
    private final List<IGroup> groups;

    public GroupList(List<IGroup> groups) {
        this.groups = groups;
    }

    @Override
    public List<IGroup> getGroups() {
        return groups;
    }
}
