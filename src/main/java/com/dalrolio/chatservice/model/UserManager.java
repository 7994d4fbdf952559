package com.dalrolio.chatservice.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The chat's known users by uid, and the current user. */
public class UserManager {
    private static final UserManager instance = new UserManager();

    private final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
    /** The player's uid, empty until the game names it. */
    public String currentUserId = "";
    private final MailInfo currentMail = new MailInfo();
    /** Restricted users by kind (1 shielded, 2 and 6 banned, 3 photo reported). */
    private final Map<Integer, Set<String>> restricted = new HashMap<Integer, Set<String>>();
    /** Messages the player reported, with the report's kind. */
    private final List<Object[]> reports = new ArrayList<Object[]>();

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

    public synchronized String getCurrentUserId() {
        return currentUserId != null ? currentUserId : "";
    }

    /** The one-to-one conversation the game has open (never null). */
    public MailInfo getCurrentMail() {
        return currentMail;
    }

    /** The user's name, or the uid while the user is unknown. */
    public synchronized String getNameStr(String uid) {
        UserInfo user = users.get(uid);
        return user != null && !TextUtils.isEmpty(user.userName) ? user.userName : uid;
    }

    /** A user met in a message: registered with the name given when not known yet. */
    public static void checkUser(String uid, String name, int updateTime) {
        if (TextUtils.isEmpty(uid)) return;
        synchronized (instance) {
            UserInfo user = instance.users.get(uid);
            if (user == null) {
                instance.users.put(uid, new UserInfo(uid, name == null ? "" : name, "", 0));
            } else if (TextUtils.isEmpty(user.userName) && name != null) {
                user.userName = name;
            }
        }
    }

    /** The player's friends: the users of the player's one-to-one conversations, by uid. */
    public synchronized HashMap<String, UserInfo> getFriendMember() {
        HashMap<String, UserInfo> friends = new HashMap<String, UserInfo>();
        for (ChatChannel channel : ChannelManager.getInstance().getAllMessageChannel()) {
            if (channel.isUserChatChannel()) {
                String uid = ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID);
                UserInfo user = users.get(uid);
                if (user != null && !uid.equals(getCurrentUserId())) friends.put(uid, user);
            }
        }
        return friends;
    }

    /** The other known members of the player's alliance. */
    public synchronized List<UserInfo> getAllianceAtMemberList() {
        List<UserInfo> members = new ArrayList<UserInfo>();
        UserInfo me = getCurrentUser();
        if (me == null || TextUtils.isEmpty(me.allianceId)) return members;
        for (UserInfo user : users.values()) {
            if (me.allianceId.equals(user.allianceId) && !user.uid.equals(me.uid)) members.add(user);
        }
        return members;
    }

    /** The known senders of the country channel's messages. */
    public synchronized Collection<UserInfo> getCurrentCountryLoadUser() {
        Map<String, UserInfo> senders = new HashMap<String, UserInfo>();
        for (MsgItem item : new ArrayList<MsgItem>(ChannelManager.getInstance().countryChannel.msgList)) {
            UserInfo user = item.uid == null ? null : users.get(item.uid);
            if (user != null) senders.put(user.uid, user);
        }
        return senders.values();
    }

    /** The users' names, joined for a group's name. */
    public String createNameStr(ArrayList<String> uids) {
        List<String> names = new ArrayList<String>();
        for (String uid : uids) names.add(getNameStr(uid));
        return TextUtils.join(",", names);
    }

    public String createUidStr(ArrayList<String> uids) {
        return TextUtils.join("|", uids);
    }

    public synchronized void addRestrictUser(String uid, int kind) {
        Set<String> set = restricted.get(kind);
        if (set == null) restricted.put(kind, set = new LinkedHashSet<String>());
        set.add(uid);
    }

    public synchronized void removeRestrictUser(String uid, int kind) {
        Set<String> set = restricted.get(kind);
        if (set != null) set.remove(uid);
    }

    /** The users the player shielded. */
    public synchronized List<String> getBlockList() {
        Set<String> set = restricted.get(1);
        return set == null ? new ArrayList<String>() : new ArrayList<String>(set);
    }

    public synchronized void addReportContent(MsgItem item, int kind) {
        reports.add(new Object[]{item, kind});
    }
}
