package com.dalrolio.ecg.chatui.viewmodel;

import com.dalrolio.ecg.chatui.widget.AvatarView;

/** The sender or one receiver of a red package: a name, a line under it, an avatar. */
public interface IRedPackageFriendView {
    CharSequence getTitle();

    CharSequence getContent();

    void setAvatar(AvatarView avatarView);
}
