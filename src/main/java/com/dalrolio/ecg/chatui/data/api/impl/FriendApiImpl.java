/*
 * Answers friend queries for the chat UI by reading the user and channel singletons and wrapping
 * the results as friend models, and forwards shield and unshield requests to the game layer. Every
 * query builds its result synchronously when it is called and then hands it to Single.just or
 * Observable.just, so each snapshot reflects user data at call time, not at subscription. Each
 * friend action with a non-empty uid pushes that uid into one shared PublishSubject, which
 * subscribers of getFriendSubject can use as a change signal to refresh.
 */
package com.dalrolio.ecg.chatui.data.api.impl;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.data.api.BaseApi;
import com.dalrolio.ecg.chatui.data.api.FriendApi;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;
import com.dalrolio.ecg.chatui.data.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chatui.data.model.impl.friend.FriendList;
import com.dalrolio.ecg.chatui.data.model.impl.friend.ShieldFriend;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.helper.GameAction;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendApiImpl implements FriendApi {
    /**
     * Shared change stream for all friend actions; as a PublishSubject it delivers a uid only to
     * observers already subscribed at the moment of emission, with no replay for late subscribers.
     */
    private Subject<String> mSubject;

    public FriendApiImpl() {
        mSubject = PublishSubject.create();
    }

    @Override
    public void init() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public Subject getFriendSubject() {
        return mSubject;
    }

    /**
     * A null or empty uid is rejected before the comparison; because equals is called on the
     * argument, a null current user id simply yields false.
     */
    @Override
    public boolean isCurrentFriend(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        return uid.equals(UserManager.getInstance().getCurrentUserId());
    }

    @Override
    public IFriend getCurrentFriend() {
        return BaseFriend.wrap(UserManager.getInstance().getCurrentUser());
    }

    @Override
    public Single<IFriendList> querySingleFriendList() {
        // The list is built here, before any subscriber exists, because Single.just takes an
        // already computed value; every query wrapper below follows the same eager pattern.
        return Single.<IFriendList>just(queryFriendListImpl());
    }

    @Override
    public Observable<IFriendList> queryFriendList() {
        return Observable.<IFriendList>just(queryFriendListImpl());
    }

    @Override
    public Single<IFriendList> querySingleNewFriendList() {
        return Single.<IFriendList>just(queryNewFriendListImpl());
    }

    @Override
    public Observable<IFriendList> queryNewFriendList() {
        return Observable.<IFriendList>just(queryNewFriendListImpl());
    }

    @Override
    public Single<IFriendList> querySingleShieldFriendList() {
        return Single.<IFriendList>just(queryShieldFriendListImpl());
    }

    @Override
    public Observable<IFriendList> queryShieldFriendList() {
        return Observable.<IFriendList>just(queryShieldFriendListImpl());
    }

    @Override
    public Single<IFriendList> querySingleAllFriendList() {
        return Single.<IFriendList>just(queryAllFriendListImpl());
    }

    @Override
    public Observable<IFriendList> queryAllFriendList() {
        return Observable.<IFriendList>just(queryAllFriendListImpl());
    }

    @Override
    public Single<IFriend> querySingleFriend(String uid) {
        return Single.<IFriend>just(queryFriendImpl(uid));
    }

    @Override
    public Observable<IFriend> queryFriend(String uid) {
        return Observable.<IFriend>just(queryFriendImpl(uid));
    }

    /**
     * Unlike the single-argument overload, the result comes from the channel-based lookup, which
     * returns null for any channelType other than 3 or when no user chat channel matches.
     */
    @Override
    public Single<IFriend> querySingleFriend(String uid, int channelType) {
        return BaseApi.single(queryFriendImpl(uid, channelType));
    }

    @Override
    public Observable<IFriend> queryFriend(String uid, int channelType) {
        return BaseApi.observable(queryFriendImpl(uid, channelType));
    }

    @Override
    public boolean isShieldFriend(String uid) {
        return isShieldFriendImpl(uid);
    }

    @Override
    public void acceptFriend(String uid) {
        // TODO 接受好友
        if (!TextUtils.isEmpty(uid)) {
            // For accept and refuse, the only effect is this emission of the uid on the shared
            // subject.
            mSubject.onNext(uid);
        }
    }

    @Override
    public void refuseFriend(String uid) {
        // TODO 拒绝好友
        if (!TextUtils.isEmpty(uid)) {
            mSubject.onNext(uid);
        }
    }

    @Override
    public void unShieldFriend(String uid) {
        // 解禁好友
        if (!TextUtils.isEmpty(uid)) {
            // The shield change is requested from the game layer first and the uid is emitted
            // afterwards, so listeners are notified only after the request has been issued.
            unShieldFriendImpl(uid);
            mSubject.onNext(uid);
        }
    }

    @Override
    public void shieldFriend(String uid) {
        // 禁用好友
        if (!TextUtils.isEmpty(uid)) {
            shieldFriendImpl(uid);
            mSubject.onNext(uid);
        }
    }

    private IFriendList queryFriendListImpl() {
        // 查询已接受的好友
        HashMap<String, UserInfo> userMap = UserManager.getInstance().getFriendMember();
        int size = 0;
        if (userMap != null) {
            size = userMap.size();
        }
        // The list is presized to the map size; a null map from UserManager leaves the size at 0
        // and produces an empty FriendList instead of failing.
        List<IFriend> list = new ArrayList<>(size);
        if (userMap != null) {
            for (Map.Entry<String, UserInfo> user : userMap.entrySet()) {
                list.add(BaseFriend.wrap(user.getValue()));
            }
        }
        return new FriendList(list);
    }

    private IFriendList queryNewFriendListImpl() {
        // TODO 查询尚未接受好友
        return new FriendList(queryNewFriendImpl());
    }

    private List<IFriend> queryNewFriendImpl() {
        return new ArrayList<>();
    }

    private IFriendList queryShieldFriendListImpl() {
        // 查询黑名单好友
        return new FriendList(queryShieldFriendImpl());
    }

    /**
     * Resolves each blocked uid to a UserInfo, skipping empty uids and any uid UserManager cannot
     * resolve, so the result can be shorter than the block list. For example, a block list of
     * three ids with one empty and one unknown yields one ShieldFriend.
     */
    private List<IFriend> queryShieldFriendImpl() {
        List<String> list = UserManager.getInstance().getBlockList();
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }
        List<IFriend> friends = new ArrayList<>(list.size());
        UserInfo user;
        for (String uid : list) {
            if (TextUtils.isEmpty(uid)) {
                continue;
            }
            user = UserManager.getInstance().getUser(uid);
            if (user == null) {
                continue;
            }
            friends.add(ShieldFriend.wrapShield(user));
        }
        return friends;
    }

    /**
     * Merges accepted friends with alliance members, deduplicated by uid; because the map is
     * walked first, its entry is kept on a conflict. For example, friends {u1, u2} and alliance
     * members [u2, u3] give u1 and u2 from the map, then u3. Friends are keyed by the map key,
     * while alliance entries use their uid field.
     */
    private IFriendList queryAllFriendListImpl() {
        // 查询所有的好友(自己添加的好友+同盟@人员)
        int size1 = 0;
        HashMap<String, UserInfo> userMap = UserManager.getInstance().getFriendMember();
        if (userMap != null) {
            size1 = userMap.size();
        }
        List<UserInfo> list2 = UserManager.getInstance().getAllianceAtMemberList();
        int size2 = 0;
        if (list2 != null) {
            size2 = list2.size();
        }
        // Capacity is the sum of both sources, which is an upper bound because duplicates are
        // dropped.
        List<IFriend> list = new ArrayList<>(size1 + size2);

        Set<String> uids = new HashSet<>(size1 + size2);

        if (userMap != null) {
            for (Map.Entry<String, UserInfo> user : userMap.entrySet()) {
                if (user == null || TextUtils.isEmpty(user.getKey()) || user.getValue() == null) {
                    continue;
                }
                // 检查重复用户
                if (!uids.contains(user.getKey())) {
                    uids.add(user.getKey());
                    list.add(BaseFriend.wrap(user.getValue(), true));
                }
            }
        }
        if (list2 != null) {
            for (UserInfo user : list2) {
                if (user == null || TextUtils.isEmpty(user.uid)) {
                    continue;
                }
                // 检查重复用户
                if (uids.contains(user.uid)) {
                    continue;
                }
                uids.add(user.uid);
                list.add(BaseFriend.wrap(user, true));
            }
        }
        uids.clear();
        return new FriendList(list);
    }

    @Override
    public IFriend getFriend(String userId) {
        return queryFriendImpl(userId);
    }

    private IFriend queryFriendImpl(String uid) {
        // 查询特定的用户
        return BaseFriend.wrap(UserManager.getInstance().getUser(uid), true);
    }

    /**
     * Only channelType 3 is resolved. The channel is found by wrapped type and uid, and when it is
     * a user chat channel the returned user's uid is taken from its channel id, not from the uid
     * passed in. Any other type, a missing channel or a non-user channel returns null.
     */
    private IFriend queryFriendImpl(String uid, int channelType) {
        // 查询特定ChannelType用户的
        if (channelType == 3) {
            ChatChannel chatChannel = ChannelManager.getInstance().getChannel(WrapUtils.wrapChannelType
                    (channelType), uid);
            if (chatChannel != null && chatChannel.isUserChatChannel()) {
                String temUid = ChannelManager.getInstance().getActualUidFromChannelId(chatChannel.channelID);
                return BaseFriend.wrap(UserManager.getInstance().getUser(temUid), true);
            }
        }
        return null;
    }

    private void unShieldFriendImpl(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        GameAction.unShieldUser(uid, uid);
    }

    private void shieldFriendImpl(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        GameAction.shieldUser(uid, uid);
    }

    private boolean isShieldFriendImpl(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        // Membership is an exact string match against the block list, which is read again on every
        // call.
        List<String> list = UserManager.getInstance().getBlockList();
        if (list == null || list.isEmpty()) {
            return false;
        }
        return list.contains(uid);
    }
}
