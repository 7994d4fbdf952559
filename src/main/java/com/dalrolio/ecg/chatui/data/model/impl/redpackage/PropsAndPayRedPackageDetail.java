/*
 * Reads a parsed PropsAndPayEntry as red-package detail. Totals and ids come from the entry's info
 * and ext parts, and the status is the entry's own value. What the current user got is found among
 * the records by uid. getSender and getReceiverList build fresh wrappers on each call, each with a
 * FriendImpl that calls UserManager.checkUser. getItemId is not overridden, so it stays null.
 */
package com.dalrolio.ecg.chatui.data.model.impl.redpackage;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IRedPackageDetail;

import java.util.ArrayList;
import java.util.List;

public class PropsAndPayRedPackageDetail extends BaseRedPackageDetail {

    protected final PropsAndPayEntry mEntry;

    PropsAndPayRedPackageDetail(PropsAndPayEntry entry, int type) {
        super(type);
        mEntry = entry;
    }

    @Override
    public boolean hasReceive() {
        // A package nobody took a share of may come without records.
        if (mEntry.records == null) return false;
        // Null records and records with a null uid never match; the entry's status is not
        // consulted.
        for (PropsAndPayEntry.Record record : mEntry.records) {
            if (isCurrentUser(record)) return true;
        }
        return false;
    }

    @Override
    public String getId() {
        // The entry's own server id is used, so info.id p3 with ext.serverId 12 gives "p3_12".
        return mEntry.info.id + "_" + mEntry.ext.serverId;
    }

    @Override
    public int getStatus() {
        return mEntry.status;
    }

    @Override
    public int getReceiveMaxCount() {
        return mEntry.info.count;
    }

    @Override
    public int getReceivedCount() {
        return mEntry.info.receiveCount;
    }

    @Override
    public int getItemMaxCount() {
        return mEntry.info.goldCount;
    }

    @Override
    public int getItemReceivedCount() {
        // Sums value over non-null records, so values 3 and 5 plus a null record give 8;
        // getItemMaxCount is the info's goldCount.
        int count = 0;
        if (mEntry.records != null) {
            for (PropsAndPayEntry.Record r : mEntry.records) {
                count += r != null ? r.value : 0;
            }
        }
        return count;
    }

    @Override
    public int getReceiveCount() {
        // hasReceive is true only when records is non-null, so the loop is safe from that null. It
        // returns the value of the first record of the current user, else 0.
        if (hasReceive()) {
            for (PropsAndPayEntry.Record record : mEntry.records) {
                if (isCurrentUser(record)) return record.value;
            }
        }
        return 0;
    }

    @Override
    public boolean isValid() {
        // Valid only when info.id is non-empty; records and status are not checked.
        return !TextUtils.isEmpty(mEntry.info.id);
    }

    @Override
    public IRedPackageFriend getSender() {
        return new PropsAndPaySender(this);
    }

    @Override
    public List<IRedPackageFriend> getReceiverList() {
        List<IRedPackageFriend> list = new ArrayList<>();
        if (mEntry.records == null) return list;
        for (PropsAndPayEntry.Record s : mEntry.records) {
            if (s == null) continue;
            list.add(new PropsAndPayReceiver(this, s));
        }
        return list;
    }

    private boolean isCurrentUser(PropsAndPayEntry.Record record) {
        return record != null && record.uid != null && record.uid.equals(UserManager.getInstance().getCurrentUserId());
    }

    static class PropsAndPaySender implements IRedPackageFriend {

        private final PropsAndPayRedPackageDetail mRedPackage;
        private final IFriend mFriend;

        public PropsAndPaySender(PropsAndPayRedPackageDetail redPackage) {
            mRedPackage = redPackage;
            mFriend = new FriendImpl(mRedPackage.mEntry.info.uid, mRedPackage.mEntry.info.name, mRedPackage.mEntry.info.headPic, mRedPackage.mEntry.info.headPicVer);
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
            // Returned as stored, unlike the holiday detail, which multiplies by 1000.
            return mRedPackage.mEntry.info.time;
        }

        @Override
        public int getReceiverCount() {
            // Same figure as getReceivedCount on the detail.
            return mRedPackage.mEntry.info.receiveCount;
        }

        @Override
        public boolean isSender() {
            return true;
        }
    }

    static class PropsAndPayReceiver implements IRedPackageFriend {

        private final PropsAndPayRedPackageDetail mRedPackage;
        private final PropsAndPayEntry.Record mRecord;
        private final IFriend mFriend;

        public PropsAndPayReceiver(PropsAndPayRedPackageDetail redPackage, PropsAndPayEntry.Record record) {
            mRedPackage = redPackage;
            mRecord = record;
            mFriend = new FriendImpl(mRecord.uid, mRecord.name, mRecord.headPic, mRecord.headPicVer);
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
            return mRecord.time;
        }

        @Override
        public int getReceiverCount() {
            return mRecord.value;
        }

        @Override
        public boolean isSender() {
            return false;
        }
    }
}
