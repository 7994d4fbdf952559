package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;
import com.dalrolio.ecg.chatui.viewmodel.IFriendListView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.util.ArrayList;
import java.util.List;

/** A list of players' rows. */
public class FriendListItem implements IFriendListView {
    private final List<IFriendView> friends;

    public FriendListItem(List<IFriendView> friends) {
        this.friends = friends;
    }

    @Override
    public List<IFriendView> getFriendList() {
        return friends;
    }

    public static IFriendListView wrap(IFriendList list) {
        List<IFriendView> rows = new ArrayList<IFriendView>();
        if (list != null && list.getFriends() != null) {
            for (IFriend friend : list.getFriends()) rows.add(BaseFriendItem.wrap(friend));
        }
        return new FriendListItem(rows);
    }

    /** A list of a kind (1 new friends, 3 shielded players) has the same rows. */
    public static IFriendListView wrap(IFriendList list, int kind) {
        return wrap(list);
    }
}
