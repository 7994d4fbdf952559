/*
 * Wraps a chat-service UserInfo as an IFriend for the UI. Its read accessors check for a missing
 * user before reading fields from the wrapped object. The friend-management actions default to
 * false or do nothing here. The static wrap methods choose which concrete wrapper class to build.
 */
package com.dalrolio.ecg.chatui.data.model.impl.friend;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.manager.GroupManager;

import java.util.List;

public abstract class BaseFriend implements IFriend<UserInfo> {
	protected UserInfo friend;

	public BaseFriend(UserInfo friend) {
		this.friend = friend;
	}

	@Override
	public UserInfo getFriend() {
		return friend;
	}

	@Override
	public String getFriendId() {
		return friend == null ? null : friend.uid;
	}

	@Override
	public String getName() {
		// With no user the name is empty rather than null, so toString never returns null.
		if (friend == null) {
			return "";
		}
		String name = UserManager.getInstance().getNameStr(friend.uid);
		if (TextUtils.isEmpty(friend.asn)) {
			return name;
		}
		// A non-empty asn goes in brackets before the display name; for example asn "ABC" and name
		// "Tom" give "(ABC)Tom".
		return "(" + friend.asn + ")" + name;
	}

	@Override
	public boolean isSVip() {
		return friend == null ? false : friend.isSVIP();
	}

	@Override
	public String getVip() {
		if (friend == null) {
			return null;
		}
		// SVIP is checked first, so a user who is both reports the SVIP level, turned into a
		// string such as "3"; null means neither.
		if (friend.isSVIP()) {
			return "" + friend.getSVipLevel();
		}
		else if (friend.isVIP()) {
			return "" + friend.getVipLevel();
		}
		return null;
	}

	@Override
	public boolean isNpc() {
		if (null == friend) {
			return false;
		}
		return friend.isNpc();
	}

	/**
	 * Default answers and no-op actions; a subclass can override them.
	 */
	@Override
	public boolean isAccept() {
		return false;
	}

	@Override
	public boolean isShield() {
		return false;
	}

	@Override
	public void shieldFriend() {
	}

	@Override
	public void unShieldFriend() {
	}

	@Override
	public void acceptFriend() {
	}

	@Override
	public void refuseFriend() {
	}

	@Override
	public void createGroup(List<String> uids, int type) {
		// A null or empty uid list is dropped before reaching GroupManager; this friend is not
		// added to the list here.
		if (uids == null || uids.isEmpty()) {
			return;
		}
		GroupManager.getInstance().createGroup(uids, type);
	}

	@Override
	public String toString() {
		return getName();
	}

	public static IFriend wrap(UserInfo user) {
		return wrap(user, false);
	}

	/**
	 * A true flag gives MemberFriend, otherwise Friend; the one-argument form passes false.
	 */
	public static IFriend wrap(UserInfo user, boolean isGroupMember) {
		return isGroupMember ? new MemberFriend(user) : new Friend(user);
	}

	public static IFriend wrapShield(UserInfo user) {
		return new ShieldFriend(user);
	}
}
