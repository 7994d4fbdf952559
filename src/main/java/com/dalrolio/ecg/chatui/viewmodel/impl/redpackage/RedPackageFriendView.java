/*
 * Turns one friend entry of a red-package detail into a row. The title is the friend's name, the
 * content is built from the entry's time and, for receivers, its count, and the avatar is drawn by
 * AvatarHelper from the same friend.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.redpackage;

import com.dalrolio.ecg.chatui.data.model.IRedPackageDetail;
import com.dalrolio.ecg.chatui.helper.AvatarHelper;
import com.dalrolio.ecg.chatui.utils.TimeUtils;
import com.dalrolio.ecg.chatui.viewmodel.IRedPackageFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/** The sender (name, when sent) or a receiver (name, how much and when) of the detail's package. */
public class RedPackageFriendView implements IRedPackageFriendView {

    private final IRedPackageDetail.IRedPackageFriend mFriend;

    public RedPackageFriendView(IRedPackageDetail.IRedPackageFriend friend, RedPackageDetailView detailView) {
        mFriend = friend;
    }

    @Override
    public CharSequence getTitle() {
        return mFriend.getFriend().getName();
    }

    @Override
    public CharSequence getContent() {
        String time = TimeUtils.getTime(mFriend.getTime());
        // The sender's row shows only the formatted time. A receiver's row puts the count first,
        // then two spaces, then the time, so a count of 5 reads as "5" followed by two spaces and
        // the time.
        return mFriend.isSender() ? time : mFriend.getReceiverCount() + "  " + time;
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        AvatarHelper.setAvatar(avatarView, mFriend.getFriend());
    }
}
