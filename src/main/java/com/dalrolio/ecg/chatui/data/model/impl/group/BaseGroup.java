/*
 * Wraps a ChatChannel as an IGroup and decides which group operations are allowed. Each permission
 * check compares getType, which this class does not define, with the TYPE_ constants below. Each
 * allowed action forwards the channel ID to GroupManager. The member list is rebuilt on every call
 * from the channel's uid array. A user unknown to UserManager is requested and stood in by a bare
 * UserInfo. The static wrap maps WrapUtils conversation codes to concrete group classes, and some
 * of these classes are built without the channel.
 */
package com.dalrolio.ecg.chatui.data.model.impl.group;

import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.manager.GroupManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGroup implements IGroup<ChatChannel> {
    /**
     * These codes are what getType returns; they are not the conversation codes switched on in
     * wrap.
     */
    public static final int TYPE_GROUP_CHAT        = 0;  // 群组
    public static final int TYPE_LOCAL_CHAT        = 1;  // 区域
    public static final int TYPE_GLOBAL_CHAT       = 2;  // 世界
    public static final int TYPE_COUNTRY_CHAT      = 3;  // 国家
    public static final int TYPE_ALLIANCE_CHAT     = 4;
    public static final int TYPE_CROSS_CHAT        = 5;
    private static final String TAG = "BaseGroup";
	/**
	 * May be null; getName and getMembers check for that.
	 */
	private ChatChannel channel;

	public BaseGroup(ChatChannel channel) {
		this.channel = channel;
	}

	@Override
	public ChatChannel getGroup() {
		return channel;
	}

	@Override
	public String getGroupId() {
		return channel.channelID;
	}

	@Override
	public String getName() {
        if (null != channel) {
            // Render data is refreshed first so nameText is current when read.
            channel.refreshRenderData();
            return channel.nameText;
        }
		return null;
	}

	@Override
	public boolean hasMember() {
		List<IFriend> members = getMembers();
		return (null != members) && !members.isEmpty();
	}

	@Override
	public List<IFriend> getMembers() {
		// No members gives null, not an empty list; hasMember treats both the same way.
		if (channel == null || channel.memberUidArray.isEmpty()) {
			return null;
		}
		List<IFriend> members = new ArrayList<>();
		for (String uid : channel.memberUidArray) {
			UserInfo user = UserManager.getInstance().getUser(uid);
            if (null != user) {
                // Known users are wrapped with the group-member flag set.
                members.add(BaseFriend.wrap(user, true));
            } else {
                Log.d(TAG, "query uid:"+((uid==null)?"null":uid));
                // An unknown uid triggers a lookup through checkUser. Its place is taken by a
                // UserInfo holding only the uid, wrapped as a plain Friend. The result therefore
                // has one entry per uid in memberUidArray.
                UserManager.checkUser(uid, "", 0);
                members.add(BaseFriend.wrap(new UserInfo(uid)));
            }
		}
		return members;
	}

	@Override
	public boolean addMemberEnable() {
		return getType() == TYPE_GROUP_CHAT;
	}

	@Override
	public void addMember(String uid) {
		if (TextUtils.isEmpty(uid) || !addMemberEnable()) {
			return;
		}
		// One uid is put into a list so it goes through the same checks and call as addMembers.
		List<String> uids = new ArrayList<>();
		uids.add(uid);
		addMembers(uids);
	}

	@Override
	public void addMembers(List<String> uids) {
		if (uids == null || uids.isEmpty() || !addMemberEnable()) {
			return;
		}
		GroupManager.getInstance().addMembers(getGroupId(), uids);
	}

	@Override
	public boolean renameEnable() {
		return getType() == TYPE_GROUP_CHAT;
	}

	@Override
	public void renameGroup(String newName) {
		if (!renameEnable() || TextUtils.isEmpty(newName)) {
			return;
		}
		GroupManager.getInstance().renameGroup(getGroupId(), newName);
	}

	@Override
	public boolean quiteEnable() {
		// Every type except country and alliance may quit; for example TYPE_GROUP_CHAT 0 and
		// TYPE_CROSS_CHAT 5 both pass.
		return getType() != TYPE_COUNTRY_CHAT && getType() != TYPE_ALLIANCE_CHAT;
	}

	@Override
	public void quiteGroup() {
		if (!quiteEnable()) {
			return;
		}
		GroupManager.getInstance().quitGroup(getGroupId());
	}

	@Override
	public boolean isLocalChat() {
		return getType() == TYPE_LOCAL_CHAT;
	}

	@Override
	public boolean isGlobalChat() {
		return getType() == TYPE_GLOBAL_CHAT;
	}

	public static IGroup wrap(ChatChannel channel) {
		// Codes 1 and 8 both give CountryGroup. Codes 5 and 6 build groups without the channel.
		// Any code not listed returns null, so callers must check for null.
		switch (WrapUtils.wrapConversationType(channel)) {
		case 4:
			return new Group(channel);
		case 1:
		case 8:
			return new CountryGroup(channel);
		case 7:
			return new CrossGroup(channel);
		case 2:
			return new AllianceGroup(channel);
		case 5:
			return new LocalGroup();
		case 6:
			return new GlobalGroup();
		}
		return null;
	}
}
