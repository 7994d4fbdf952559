/*
 * Forwards group queries and edits to a single GroupApi held by a process-wide singleton, wrapping
 * each emitted IGroupList with GroupListItem.wrap and each IGroup with GroupItem.wrap. setApi must
 * come first, since the other API-backed methods call checkApi and throw IllegalArgumentException
 * while no API is set. Creator checks are answered by FriendManager rather than GroupApi, so that
 * singleton needs its own API set as well.
 */
package com.dalrolio.ecg.chatui.manager;

import android.text.TextUtils;

import com.dalrolio.ecg.chatui.data.api.GroupApi;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IGroupList;
import com.dalrolio.ecg.chatui.viewmodel.IGroupListView;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.GroupItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.GroupListItem;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.subjects.Subject;

import java.util.List;
import java.util.Map;

public class GroupManager {

    public static final String GROUP_ARG_ID = "group_arg_id";
    public static final String GROUP_ARG_NAME = "group_arg_name";
    public static final String GROUP_ARG_CREATOR = "group_arg_creator";
    public static final String GROUP_ARG_TYPE = "group_arg_type";
    public static final String GROUP_ARG_MEMBERS = "group_arg_members";

    public static final String ACTION_GROUP_CREATE= "group_create";
    public static final String ACTION_GROUP_INVITE = "group_invite";
    public static final String ACTION_GROUP_KICK = "group_kick";
    public static final String ACTION_GROUP_RENAME = "group_rename";
    public static final String ACTION_GROUP_QUIT = "group_quit";
    public static final String ACTION_NAME = "action_name";

    /**
     * createGroup passes its scenes argument through without checking it against these values.
     */
    public static final int CREATE_SCENES_FROM_MAIN = 1;
    public static final int CREATE_SCENES_FROM_SINGLE = 2;
    public static final int CREATE_SCENES_FROM_ROOM = 3;

    /**
     * Only setApi writes this field, and every caller of getInstance shares it.
     */
    private GroupApi mApi;

    public static GroupManager getInstance() {
        return Instance.instance;
    }

    private GroupManager() {
    }

    public void setApi(GroupApi mApi) {
        this.mApi = mApi;
    }

    /**
     * A null or empty creator returns false before any API is consulted; otherwise the id is
     * checked by FriendManager.isCurrentFriend, which throws if FriendManager has no API, whatever
     * this class holds.
     */
    public boolean isCurrentCreator(String creator) {
        if (TextUtils.isEmpty(creator)) return false;
        return FriendManager.getInstance().isCurrentFriend(creator);
    }

    /**
     * Returns the API's subject as is, without the wrapping the query methods apply.
     */
    public Subject<Map<String,String>> getGroupSubject() {
        checkApi();
        return mApi.getGroupSubject();
    }

    public Single<IGroupListView> querySingleGroupList() {
        checkApi();
        return mApi.querySingleGroupList()
                .map(new Function<IGroupList, IGroupListView>() {
                    @Override public IGroupListView apply(IGroupList data) {
                        return GroupListItem.wrap(data);
                    }
                });
    }

    public Observable<IGroupListView> queryGroupList() {
        checkApi();
        return mApi.queryGroupList()
                .map(new Function<IGroupList, IGroupListView>() {
                    @Override public IGroupListView apply(IGroupList data) {
                        return GroupListItem.wrap(data);
                    }
                });
    }

    /**
     * groupId and type go to the API unchanged; the wrap happens per emission after subscription,
     * while checkApi fails at call time.
     */
    public Single<IGroupView> querySingleGroup(String groupId, int type) {
        checkApi();
        return mApi.querySingleGroup(groupId, type)
                .map(new Function<IGroup, IGroupView>() {
                    @Override public IGroupView apply(IGroup data) {
                        return GroupItem.wrap(data);
                    }
                });
    }

    public Observable<IGroupView> queryGroup(String groupId, int type) {
        checkApi();
        return mApi.queryGroup(groupId, type)
                .map(new Function<IGroup, IGroupView>() {
                    @Override public IGroupView apply(IGroup data) {
                        return GroupItem.wrap(data);
                    }
                });
    }

    /**
     * members and scenes are forwarded unchecked, so an empty list or an unknown scenes value is
     * left to the API.
     */
    public void createGroup(List<String> members, int scenes) {
        checkApi();
        mApi.createGroup(members, scenes);
    }

    public void renameGroup(String id, String name) {
        checkApi();
        mApi.renameGroup(id, name);
    }

    public void addMembers(String id, List<String> members) {
        checkApi();
        mApi.addMembers(id, members);
    }

    public void quitGroup(String id) {
        checkApi();
        mApi.quitGroup(id);
    }

    /**
     * Same guard as in FriendManager, throwing IllegalArgumentException when setApi has not run.
     */
    private void checkApi() {
        if (mApi == null) {
            throw new IllegalArgumentException("Api not init");
        }
    }

    /**
     * Holder class whose static field is created once, when getInstance first touches it.
     */
    private static class Instance {
        public static final GroupManager instance = new GroupManager();
    }

}
