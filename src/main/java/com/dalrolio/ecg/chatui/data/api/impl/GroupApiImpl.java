/*
 * Bridges group chats between the UI and the chat service in both directions. Outgoing group
 * commands are validated and have their ids wrapped, then go either over the custom WebSocket or
 * through the game layer, depending on ECGUtils.customWebSocketEnable at call time. Incoming group
 * events arrive through the GroupListener callbacks, which are registered in init and removed in
 * destroy, and are turned into string maps pushed on one PublishSubject. Group lists and single
 * groups are built eagerly from ChannelManager and wrapped as group models.
 */
package com.dalrolio.ecg.chatui.data.api.impl;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.listener.GroupListener;
import com.dalrolio.chatservice.chatui.listener.GroupWrapper;
import com.dalrolio.chatservice.config.CustomItemManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGUtils;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.ecg.chatui.data.api.BaseApi;
import com.dalrolio.ecg.chatui.data.api.GroupApi;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IGroupList;
import com.dalrolio.ecg.chatui.data.model.impl.group.AllianceGroup;
import com.dalrolio.ecg.chatui.data.model.impl.group.BaseGroup;
import com.dalrolio.ecg.chatui.data.model.impl.group.CountryGroup;
import com.dalrolio.ecg.chatui.data.model.impl.group.CrossGroup;
import com.dalrolio.ecg.chatui.data.model.impl.group.GlobalGroup;
import com.dalrolio.ecg.chatui.data.model.impl.group.GroupList;
import com.dalrolio.ecg.chatui.data.model.impl.group.LocalGroup;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.helper.GameAction;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GroupApiImpl implements GroupApi, GroupListener {
    /**
     * Each emitted map carries action_name and group_arg_id, plus the action-specific keys added
     * by the callback that built it.
     */
    private Subject<Map<String, String>> mSubject;

    public GroupApiImpl() {
        mSubject = PublishSubject.create();
    }

    @Override
    public void init() {
        // Registration starts the flow of callbacks into mSubject; destroy must remove this
        // listener to stop it.
        GroupWrapper.getInstance().registerGroupListener(this);
    }

    @Override
    public void destroy() {
        GroupWrapper.getInstance().removeGroupListener(this);
    }

    @Override
    public Subject<Map<String, String>> getGroupSubject() {
        return mSubject;
    }

    @Override
    public Single<IGroupList> querySingleGroupList() {
        return Single.<IGroupList>just(getGroupList());
    }

    @Override
    public Observable<IGroupList> queryGroupList() {
        return Observable.<IGroupList>just(getGroupList());
    }

    @Override
    public Single<IGroup> querySingleGroup(String id, int channelType) {
        return BaseApi.single(getGroup(id, channelType));
    }

    @Override
    public Observable<IGroup> queryGroup(String id, int channelType) {
        return BaseApi.observable(getGroup(id, channelType));
    }

    @Override
    public void createGroup(List<String> members, int groupType) {
        createGroupImpl(members, groupType);
    }

    @Override
    public void renameGroup(String groupId, String name) {
        renameGroupImpl(groupId, name);
    }

    @Override
    public void addMembers(String groupId, List<String> members) {
        addMembersImpl(groupId, members);
    }

    @Override
    public void quitGroup(String groupId) {
        quitGroupImpl(groupId);
    }

    @Override
    public void onGroupCreate(String groupId, int groupType, String creator) {
        HashMap<String, String> map = getActionData(groupId, "group_create");
        // The raw group type is converted with wrapConversationType and stored as a decimal
        // string, since every value in the event map is a String.
        map.put("group_arg_type", String.valueOf(WrapUtils.wrapConversationType(groupType)));
        map.put("group_arg_creator", creator);
        mSubject.onNext(map);
    }

    @Override
    public void onGroupInvite(String groupId, String members) {
        HashMap<String, String> map = getActionData(groupId, "group_invite");
        map.put("group_arg_members", members);
        mSubject.onNext(map);
    }

    @Override
    public void onGroupRename(String groupId, String name) {
        HashMap<String, String> map = getActionData(groupId, "group_rename");
        map.put("group_arg_name", name);
        mSubject.onNext(map);
    }

    @Override
    public void onGroupKick(String groupId, String members) {
        HashMap<String, String> map = getActionData(groupId, "group_kick");
        map.put("group_arg_members", members);
        mSubject.onNext(map);
    }

    @Override
    public void onGroupQuit(String groupId) {
        HashMap<String, String> map = getActionData(groupId, "group_quit");
        mSubject.onNext(map);
    }

    /**
     * Builds a new map on each call, so every emission is its own object; the group id is wrapped
     * before it is stored, so subscribers see the wrapped form.
     */
    private HashMap<String, String> getActionData(String groupId, String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action_name", action);
        map.put("group_arg_id", WrapUtils.wrapGroupId(groupId));
        return map;
    }

    private void createGroupImpl(List<String> members, int groupType) {
        // A null or empty member list sends nothing, so a group is never created with the current
        // user alone.
        if (members == null || members.isEmpty()) {
            return;
        }
        // Works on a copy so the caller's list is left unchanged when the current user id is
        // appended; the group name is derived from the full list, including that user.
        ArrayList<String> copy = new ArrayList<>(members);
        copy.add(UserManager.getInstance().getCurrentUserId());
        String name = UserManager.getInstance().createNameStr(copy);
        if (ECGUtils.customWebSocketEnable()) {
            // For example, members [a, b] with current user me are sent as the string a,b,me.
            String uids = StringUtils.join(copy, ",");
            WebSocketManager.getInstance().roomGroupCreate(name, uids, groupType);
        } else {
            GameAction.createGroup(name, copy);
        }
    }

    private void renameGroupImpl(String groupId, String name) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(name)) {
            return;
        }
        // The id is wrapped into channel form before either transport sees it; invite and quit
        // apply the same step.
        groupId = WrapUtils.wrapChannelId(groupId);
        if (ECGUtils.customWebSocketEnable()) {
            WebSocketManager.getInstance().roomGroupModifyName(groupId, name);
        } else {
            GameAction.renameGroup(groupId, name);
        }
    }

    private void addMembersImpl(String groupId, List<String> members) {
        if (TextUtils.isEmpty(groupId) || members == null || members.isEmpty()) {
            return;
        }
        groupId = WrapUtils.wrapChannelId(groupId);
        if (ECGUtils.customWebSocketEnable()) {
            String uids = StringUtils.join(members, ",");
            WebSocketManager.getInstance().roomGroupInvite(groupId, uids);
        } else {
            // The game layer receives its own ArrayList copy of the members, while the WebSocket
            // path receives them comma-joined.
            GameAction.addMembers(groupId, new ArrayList<>(members));
        }
    }

    private void quitGroupImpl(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        groupId = WrapUtils.wrapChannelId(groupId);
        if (ECGUtils.customWebSocketEnable()) {
            WebSocketManager.getInstance().roomGroupQuit(groupId);
        } else {
            GameAction.quitGroup(groupId);
        }
    }

    private IGroupList getGroupList() {
        return new GroupList(getGroupListImpl());
    }

    /**
     * The order is fixed: the global group, then the local group, each only when enabled in
     * CustomItemManager, then group-chat channels in the order ChannelManager returns them. A
     * channel that BaseGroup.wrap turns into null is left out.
     */
    private List<IGroup> getGroupListImpl() {
        List<IGroup> list = new ArrayList<>();
        if (CustomItemManager.getInstance().isGlobalEnable()) {
            list.add(new GlobalGroup());
        }
        if (CustomItemManager.getInstance().isLocalEnable()) {
            list.add(new LocalGroup());
        }
        List<ChatChannel> channelList = ChannelManager.getInstance().getAllMessageChannel();
        IGroup group;
        for (ChatChannel channel : channelList) {
            if (!WrapUtils.isGroupChat(channel)) {
                continue;
            }
            group = BaseGroup.wrap(channel);
            if (group == null) {
                continue;
            }
            list.add(group);
        }
        return list;
    }

    /**
     * Types 1, 2, 5 and 6 map to fixed groups and ignore id; only 7 and 4 look up a channel by id
     * and type; any other value returns null.
     */
    private IGroup getGroup(String id, int channelType) {
        switch (channelType) {
            case 1:
                return getCountryGroup();
            case 2:
                return getAllianceGroup();
            case 6:
                return getGlobalGroup();
            case 5:
                return getLocalGroup();
            case 7:
                return getCrossGroup(id, channelType);
            case 4:
                return getGroupImpl(id, channelType);
        }
        return null;
    }

    private IGroup getGroupImpl(String id, int channelType) {
        return BaseGroup.wrap(ChannelManager.getInstance().getChannel(WrapUtils.wrapChannelType(channelType), id));
    }

    /**
     * Unlike getGroupImpl, the channel lookup result is passed straight to the CrossGroup
     * constructor rather than through BaseGroup.wrap.
     */
    public IGroup getCrossGroup(String id, int channelType) {
        return new CrossGroup(ChannelManager.getInstance().getChannel(WrapUtils.wrapChannelType(channelType), id));
    }

    private IGroup getCountryGroup() {
        return new CountryGroup(ChannelManager.getInstance().getCountryChannel());
    }

    private IGroup getAllianceGroup() {
        return new AllianceGroup(ChannelManager.getInstance().getAllianceChannel());
    }

    private IGroup getLocalGroup() {
        return new LocalGroup();
    }

    private IGroup getGlobalGroup() {
        return new GlobalGroup();
    }
}
