package com.dalrolio.ecg.chatui.viewmodel;

import com.dalrolio.ecg.chatui.widget.AvatarView;

/** A row with an avatar: shows it, and opens the player it stands for. */
public interface IAvatarView {
    void setAvatar(AvatarView avatarView);

    void showPlayer();
}
