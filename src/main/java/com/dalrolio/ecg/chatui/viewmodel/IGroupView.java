package com.dalrolio.ecg.chatui.viewmodel;

import com.dalrolio.ecg.chatui.data.model.IGroup;

/** A group chat's row. */
public interface IGroupView extends IAvatarView {
    IGroup getGroup();
}
