package com.dalrolio.timeline.manager;

import android.text.TextUtils;

import com.dalrolio.timeline.model.User;

/** The timeline's current user: the chat's current user, the player the game named. */
public class UserManager {
    private static final UserManager instance = new UserManager();

    public User user;

    public static UserManager getInstance() {
        String uid = com.dalrolio.chatservice.model.UserManager.getInstance().getCurrentUserId();
        if (TextUtils.isEmpty(uid)) {
            instance.user = null;
        } else if (instance.user == null || !uid.equals(instance.user.getUid())) {
            instance.user = new User(uid);
        }
        return instance;
    }
}
