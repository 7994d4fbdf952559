/*
 * Reads a parsed HolidayEntry as red-package detail. Counts and item figures come straight from
 * entry fields, while receipt and status are worked out by finding the current user's uid among
 * the info records. getSender and getReceiverList build new wrappers on each call that point back
 * to this detail. Each wrapper builds a FriendImpl, so UserManager.checkUser runs for every person
 * each time.
 */
package com.dalrolio.ecg.chatui.data.model.impl.redpackage;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IRedPackageDetail;

import java.util.ArrayList;
import java.util.List;

public class HolidayRedPackageDetail extends BaseRedPackageDetail {

    private final HolidayEntry mEntry;

    HolidayRedPackageDetail(HolidayEntry entry, int type) {
        super(type);
        mEntry = entry;
    }

    @Override
    public String getId() {
        // Joins the entry's redId with the current user's serverId, not a server from the entry;
        // redId r9 on server 12 gives "r9_12".
        return mEntry.ext.redId + "_" + UserManager.getInstance().getCurrentUser().serverId;
    }

    @Override
    public boolean hasReceive() {
        // True when any info record carries the current user's uid; null records or null uids
        // never match. A package nobody took a share of may come without infos.
        if (mEntry.infos == null) return false;
        for (HolidayEntry.Info record : mEntry.infos) {
            if (isCurrentUser(record)) return true;
        }
        return false;
    }

    @Override
    public int getStatus() {
        // Only HANDLED or UNHANDLE come out, by whether the current user appears in infos; the
        // status values HANDLEDISABLE, NONE_MONEY and FINISH are never produced here.
        return hasReceive() ? HANDLED : UNHANDLE;
    }

    @Override
    public int getReceiveMaxCount() {
        return mEntry.max;
    }

    @Override
    public int getReceivedCount() {
        return mEntry.total;
    }

    @Override
    public String getItemId() {
        return mEntry.itemId;
    }

    @Override
    public int getItemMaxCount() {
        return mEntry.itemMax;
    }

    @Override
    public int getItemReceivedCount() {
        return mEntry.itemCount;
    }

    @Override
    public int getReceiveCount() {
        return mEntry.count;
    }

    @Override
    public boolean isValid() {
        // Valid only when the sender uid is non-empty; the infos are not checked.
        return !TextUtils.isEmpty(mEntry.sendUid);
    }

    @Override
    public IRedPackageFriend getSender() {
        return new HolidaySender(this);
    }

    @Override
    public List<IRedPackageFriend> getReceiverList() {
        List<IRedPackageFriend> list = new ArrayList<>();
        // No infos gives an empty list rather than null.
        if (mEntry.infos == null) return list;
        for (HolidayEntry.Info s : mEntry.infos) {
            // One receiver per non-null info record, in list order.
            if (s == null) continue;
            list.add(new HolidayReceiver(this, s));
        }
        return list;
    }

    private boolean isCurrentUser(HolidayEntry.Info record) {
        return record != null && record.uid != null && record.uid.equals(UserManager.getInstance().getCurrentUserId());
    }

    static class HolidaySender implements IRedPackageFriend {

        private final HolidayRedPackageDetail mRedPackage;
        private final IFriend mFriend;

        public HolidaySender(HolidayRedPackageDetail redPackage) {
            mRedPackage = redPackage;
            mFriend = new FriendImpl(mRedPackage.mEntry.sendUid, mRedPackage.mEntry.sendName,
                    mRedPackage.mEntry.sendHeadPic, mRedPackage.mEntry.sendHeadPicVer);
        }

        @Override
        public IFriend getFriend() {
            return mFriend;
        }

        @Override
        public IRedPackageDetail getRedPackage() {
            return mRedPackage;
        }

        @Override
        public long getTime() {
            // The stored time is multiplied by 1000 as a long, so a large int does not overflow; 5
            // gives 5000. The props-and-pay detail returns its times unscaled.
            return mRedPackage.mEntry.addingTime * 1000L;
        }

        @Override
        public int getReceiverCount() {
            // The sender reports no amount; each receiver reports its info value.
            return 0;
        }

        @Override
        public boolean isSender() {
            return true;
        }
    }

    static class HolidayReceiver implements IRedPackageFriend {

        private final HolidayRedPackageDetail mRedPackage;
        private final HolidayEntry.Info mInfo;
        private final IFriend mFriend;

        public HolidayReceiver(HolidayRedPackageDetail redPackage, HolidayEntry.Info info) {
            mRedPackage = redPackage;
            mInfo = info;
            mFriend = new FriendImpl(mInfo.uid, mInfo.name, mInfo.headPic, mInfo.headPicVer);
        }

        @Override
        public IFriend getFriend() {
            return mFriend;
        }

        @Override
        public IRedPackageDetail getRedPackage() {
            return mRedPackage;
        }

        @Override
        public long getTime() {
            // Scaled by 1000 like the sender's time.
            return mInfo.time * 1000L;
        }

        @Override
        public int getReceiverCount() {
            return mInfo.value;
        }

        @Override
        public boolean isSender() {
            return false;
        }
    }
}
