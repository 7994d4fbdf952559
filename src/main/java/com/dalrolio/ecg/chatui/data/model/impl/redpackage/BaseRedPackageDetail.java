/*
 * Gives red-package details their defaults and picks a subclass for a type. wrap parses extInfo
 * with PropsAndPayEntry for types 1 and 3, or with HolidayEntry for type 2. It returns null for
 * other types, for a null parse result or when an exception is thrown. The defaults give zeros,
 * nulls, UNHANDLE and invalid, which the subclasses override from their entry; FriendImpl turns
 * sender and receiver fields into friends for both.
 */
package com.dalrolio.ecg.chatui.data.model.impl.redpackage;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.data.model.IRedPackageDetail;
import com.dalrolio.ecg.chatui.data.model.impl.friend.BaseFriend;

import java.util.List;

public class BaseRedPackageDetail implements IRedPackageDetail {

    public static final int TYPE_PROPS = 1;
    public static final int TYPE_HOLIDAY = 2;
    public static final int TYPE_PAY = 3;

    /**
     * This class and HolidayRedPackageDetail only yield UNHANDLE or HANDLED;
     * PropsAndPayRedPackageDetail returns its entry's status as given.
     */
    public static final int UNHANDLE = 1;
    public static final int HANDLED = 0;
    public static final int NONE_MONEY = 2;
    public static final int FINISH = 3;
    public static final int HANDLEDISABLE = 4;

    private static final String TAG = "BaseRedPackageDetail";

    /**
     * Set once by the constructor; through wrap it is one of the TYPE_ values.
     */
    private int mType;

    public BaseRedPackageDetail(int type) {
        mType = type;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public int getStatus() {
        return UNHANDLE;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public int getReceiveMaxCount() {
        return 0;
    }

    @Override
    public int getReceivedCount() {
        return 0;
    }

    @Override
    public String getItemId() {
        return null;
    }

    @Override
    public int getItemMaxCount() {
        return 0;
    }

    @Override
    public int getItemReceivedCount() {
        return 0;
    }

    @Override
    public int getReceiveCount() {
        return 0;
    }

    /**
     * With the default getStatus of UNHANDLE this is false; subclasses override one or both.
     */
    @Override
    public boolean hasReceive() {
        return getStatus() == HANDLED;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public IRedPackageFriend getSender() {
        return null;
    }

    @Override
    public List<IRedPackageFriend> getReceiverList() {
        return null;
    }

    public static IRedPackageDetail wrap(int type, String extInfo) {
        try {
            if (TYPE_PROPS == type || TYPE_PAY == type) {
                PropsAndPayEntry entry = PropsAndPayEntry.parse(extInfo);
                return entry != null ? new PropsAndPayRedPackageDetail(entry, type) : null;
            } else if (TYPE_HOLIDAY == type) {
                HolidayEntry entry = HolidayEntry.parse(extInfo);
                return entry != null ? new HolidayRedPackageDetail(entry, type) : null;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "wrap err:", e);
        }
        return null;
    }

    /**
     * Packs sender or receiver fields into a UserInfo so they can be shown as a friend. A friend's
     * name is looked up by uid, so a player first met here is made known with the name given.
     */
    static class FriendImpl extends BaseFriend {

        public FriendImpl(String uid, String name, String headPic, int headPicVer) {
            super(new UserInfo(uid, name, headPic, headPicVer));
            UserManager.checkUser(uid, name, 0);
        }
    }
}
