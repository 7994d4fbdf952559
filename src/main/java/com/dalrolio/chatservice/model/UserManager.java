package com.dalrolio.chatservice.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chat's known users by uid, and the current user. */
public class UserManager {
    private static final UserManager instance = new UserManager();

    private final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
    private final List<String> blockList = new ArrayList<String>();
    /** The player's uid, empty until the game names it. */
    public String currentUserId = "";

    public static UserManager getInstance() {
        return instance;
    }

    /** The user with this uid, or null when none is known. */
    public synchronized UserInfo getUser(String uid) {
        return users.get(uid);
    }

    /** Adds the user, or replaces the one with the same uid. */
    public synchronized void addUser(UserInfo user) {
        if (user == null || user.uid == null) return;
        users.put(user.uid, user);
    }

    /** The current user (registered on first use), or null until the game names one. */
    public synchronized UserInfo getCurrentUser() {
        String uid = getCurrentUserId();
        if (uid.isEmpty()) return null;
        UserInfo user = users.get(uid);
        if (user == null) {
            user = new UserInfo();
            user.uid = uid;
            users.put(uid, user);
        }
        return user;
    }

    /** The uids the player has blocked. */
    public List<String> getBlockList() {
        return blockList;
    }

    public synchronized String getCurrentUserId() {
        return currentUserId != null ? currentUserId : "";
    }
}
