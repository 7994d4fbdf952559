/*
 * Builds and holds a list of player rows together with the list's kind, a number callers can read
 * back through getKind.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;
import com.dalrolio.ecg.chatui.viewmodel.IFriendListView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.util.ArrayList;
import java.util.List;

/** A list of players' rows; kind 0 friends, 1 new friends, 3 shielded players. */
public class FriendListItem implements IFriendListView {
    private final List<IFriendView> friends;
    private final int kind;

    public FriendListItem(List<IFriendView> friends, int kind) {
        this.friends = friends;
        this.kind = kind;
    }

    @Override
    public List<IFriendView> getFriendList() {
        return friends;
    }

    public int getKind() {
        return kind;
    }

    public static IFriendListView wrap(IFriendList list) {
        // A list made without a kind is kind 0.
        return wrap(list, 0);
    }

    public static IFriendListView wrap(IFriendList list, int kind) {
        List<IFriendView> rows = new ArrayList<IFriendView>();
        // A null list or a null friend collection gives an empty row list, never null. Each player
        // becomes one row, in order.
        if (list != null && list.getFriends() != null) {
            for (IFriend friend : list.getFriends()) rows.add(BaseFriendItem.wrap(friend));
        }
        return new FriendListItem(rows, kind);
    }
}
