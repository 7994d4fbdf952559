package com.dalrolio.ecg.chatui.data.model;

import java.util.List;

/** A list of groups as a query answers it. */
public interface IGroupList {
    List<IGroup> getGroups();
}
