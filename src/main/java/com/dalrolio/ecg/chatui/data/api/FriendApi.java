/*
 * Declares friend operations keyed by user id: accepting, refusing, shielding and unshielding
 * friends, and querying new, shielded, regular or all friend lists. Queries come in Observable and
 * Single pairs. The single-friend lookups are overloaded with an extra channel subtype argument.
 */
package com.dalrolio.ecg.chatui.data.api;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.Subject;

public interface FriendApi extends BaseApi {
    void acceptFriend(String userId);

    void refuseFriend(String userId);

    void shieldFriend(String userId);

    void unShieldFriend(String userId);

    Observable<IFriendList> queryNewFriendList();

    Observable<IFriendList> queryShieldFriendList();

    Observable<IFriendList> queryFriendList();

    Observable<IFriendList> queryAllFriendList();

    Observable<IFriend> queryFriend(String userId);

    Observable<IFriend> queryFriend(String userId, int channelSubType);

    Single<IFriendList> querySingleNewFriendList();

    Single<IFriendList> querySingleShieldFriendList();

    Single<IFriendList> querySingleFriendList();

    Single<IFriendList> querySingleAllFriendList();

    Single<IFriend> querySingleFriend(String userId);

    Single<IFriend> querySingleFriend(String userId, int channelSubType);

    boolean isCurrentFriend(String userId);

    boolean isShieldFriend(String userId);

    Subject getFriendSubject();

    /**
     * getFriend and getCurrentFriend return an IFriend directly instead of through a reactive
     * type, like the isCurrentFriend and isShieldFriend checks above.
     */
    IFriend getFriend(String userId);

    IFriend getCurrentFriend();

}
