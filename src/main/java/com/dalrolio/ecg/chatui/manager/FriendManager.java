/*
 * Routes friend queries and actions from the UI layer to a single FriendApi held by a process-wide
 * singleton, turning the model objects the API emits into view objects. A caller must inject the
 * API with setApi before any other instance method, since each delegating method first runs
 * checkApi and throws IllegalArgumentException while the field is null. Query methods come in
 * pairs, a Single for one result and an Observable for a stream, and both wrap every emitted
 * IFriendList with FriendListItem.wrap or every IFriend with BaseFriendItem.wrap. Accept, refuse
 * and shield calls return nothing and hand the id straight to the API.
 */
package com.dalrolio.ecg.chatui.manager;

import android.text.TextUtils;

import com.dalrolio.ecg.chatui.data.api.FriendApi;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;
import com.dalrolio.ecg.chatui.viewmodel.IFriendListView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.FriendListItem;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.subjects.Subject;

public class FriendManager {

    /**
     * Set only through setApi and shared by every caller of getInstance; replacing it affects
     * later calls but not streams already returned, because each query asks the API for its stream
     * at call time.
     */
    private FriendApi mApi;

    /**
     * The instance is built when the nested Instance class is first loaded, which happens on the
     * first call here, and JVM class initialization makes that happen once.
     */
    public static FriendManager getInstance() {
        return Instance.instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private FriendManager() {
    }

    /**
     * Must run before any query or action; passing null makes later calls throw again.
     */
    public void setApi(FriendApi mApi) {
        this.mApi = mApi;
    }

    public Subject getFriendSubject() {
        checkApi();
        return mApi.getFriendSubject();
    }

    /**
     * Returns false for a null friend or an empty id without touching the API, so this overload
     * works even before setApi; otherwise the id goes to the String overload.
     */
    public boolean isCurrentFriend(IFriend friend) {
        if (friend == null || TextUtils.isEmpty(friend.getFriendId())) return false;
        return isCurrentFriend(friend.getFriendId());
    }

    public boolean isCurrentFriend(String userId) {
        checkApi();
        return mApi.isCurrentFriend(userId);
    }

    public IFriend getCurrentFriend() {
        checkApi();
        return mApi.getCurrentFriend();
    }

    public IFriend getFriend(String userId) {
        checkApi();
        return mApi.getFriend(userId);
    }

    /**
     * The mapping runs per emitted list only after subscription, while checkApi and the API call
     * run immediately, so a missing API throws here rather than arriving as an onError signal.
     */
    public Single<IFriendListView> querySingleFriendList() {
        checkApi();
        return mApi.querySingleFriendList()
                .map(new Function<IFriendList, IFriendListView>() {
                    @Override public IFriendListView apply(IFriendList data) {
                        return FriendListItem.wrap(data);
                    }
                });
    }

    public Observable<IFriendListView> queryFriendList() {
        checkApi();
        return mApi.queryFriendList()
                .map(new Function<IFriendList, IFriendListView>() {
                    @Override public IFriendListView apply(IFriendList data) {
                        return FriendListItem.wrap(data);
                    }
                });
    }

    /**
     * Passes 1 as the extra argument to FriendListItem.wrap, whereas the plain and all-friend
     * lists use the one-argument form and the shield lists pass 3.
     */
    public Single<IFriendListView> querySingleNewFriendList() {
        checkApi();
        return mApi.querySingleNewFriendList()
                .map(new Function<IFriendList, IFriendListView>() {
                    @Override public IFriendListView apply(IFriendList data) {
                        return FriendListItem.wrap(data, 1);
                    }
                });
    }

    public Observable<IFriendListView> queryNewFriendList() {
        checkApi();
        return mApi.queryNewFriendList()
                .map(new Function<IFriendList, IFriendListView>() {
                    @Override public IFriendListView apply(IFriendList data) {
                        return FriendListItem.wrap(data, 1);
                    }
                });
    }

    public Single<IFriendListView> querySingleShieldFriendList() {
        checkApi();
        return mApi.querySingleShieldFriendList()
                .map(new Function<IFriendList, IFriendListView>() {
                    @Override public IFriendListView apply(IFriendList data) {
                        return FriendListItem.wrap(data, 3);
                    }
                });
    }

    public Observable<IFriendListView> queryShieldFriendList() {
        checkApi();
        return mApi.queryShieldFriendList()
                .map(new Function<IFriendList, IFriendListView>() {
                    @Override public IFriendListView apply(IFriendList data) {
                        return FriendListItem.wrap(data, 3);
                    }
                });
    }

    public Single<IFriendListView> querySingleAllFriendList() {
        checkApi();
        return mApi.querySingleAllFriendList()
                .map(new Function<IFriendList, IFriendListView>() {
                    @Override public IFriendListView apply(IFriendList data) {
                        return FriendListItem.wrap(data);
                    }
                });
    }

    public Observable<IFriendListView> queryAllFriendList() {
        checkApi();
        return mApi.queryAllFriendList()
                .map(new Function<IFriendList, IFriendListView>() {
                    @Override public IFriendListView apply(IFriendList data) {
                        return FriendListItem.wrap(data);
                    }
                });
    }

    /**
     * Draws from the same querySingleAllFriendList source and the same wrap call as
     * querySingleAllFriendList, so both give equal results; queryChoiceFriendList mirrors
     * queryAllFriendList in the same way.
     */
    public Single<IFriendListView> querySingleChoiceFriendList() {
        checkApi();
        return mApi.querySingleAllFriendList()
                .map(new Function<IFriendList, IFriendListView>() {
                    @Override public IFriendListView apply(IFriendList data) {
                        return FriendListItem.wrap(data);
                    }
                });
    }

    public Observable<IFriendListView> queryChoiceFriendList() {
        checkApi();
        return mApi.queryAllFriendList()
                .map(new Function<IFriendList, IFriendListView>() {
                    @Override public IFriendListView apply(IFriendList data) {
                        return FriendListItem.wrap(data);
                    }
                });
    }

    public Single<IFriendView> querySingleFriend(String friendId) {
        checkApi();
        return mApi.querySingleFriend(friendId)
                .map(new Function<IFriend, IFriendView>() {
                    @Override public IFriendView apply(IFriend data) {
                        return BaseFriendItem.wrap(data);
                    }
                });
    }

    public Observable<IFriendView> queryFriend(String friendId) {
        checkApi();
        return mApi.queryFriend(friendId)
                .map(new Function<IFriend, IFriendView>() {
                    @Override public IFriendView apply(IFriend data) {
                        return BaseFriendItem.wrap(data);
                    }
                });
    }

    /**
     * The type is forwarded to the API unchanged; only the result is wrapped with
     * BaseFriendItem.wrap, as in the one-argument overload.
     */
    public Single<IFriendView> querySingleFriend(String friendId, int type) {
        checkApi();
        return mApi.querySingleFriend(friendId, type)
                .map(new Function<IFriend, IFriendView>() {
                    @Override public IFriendView apply(IFriend data) {
                        return BaseFriendItem.wrap(data);
                    }
                });
    }

    public Observable<IFriendView> queryFriend(String friendId, int type) {
        checkApi();
        return mApi.queryFriend(friendId, type)
                .map(new Function<IFriend, IFriendView>() {
                    @Override public IFriendView apply(IFriend data) {
                        return BaseFriendItem.wrap(data);
                    }
                });
    }

    /**
     * Returns nothing, so any outcome has to come from the API itself; an exception it throws
     * propagates to the caller.
     */
    public void acceptFriend(String friendId) {
        checkApi();
        mApi.acceptFriend(friendId);
    }

    public void refuseFriend(String friendId) {
        checkApi();
        mApi.refuseFriend(friendId);
    }

    public void unShieldFriend(String friendId) {
        checkApi();
        mApi.unShieldFriend(friendId);
    }

    public void shieldFriend(String friendId) {
        checkApi();
        mApi.shieldFriend(friendId);
    }

    /**
     * Throws IllegalArgumentException with the message "Api not init" when setApi has not supplied
     * an API; a caller that wants to recover must catch that type.
     */
    private void checkApi() {
        if (mApi == null) {
            throw new IllegalArgumentException("Api not init");
        }
    }

    private static class Instance {
        public static final FriendManager instance = new FriendManager();
    }
}
