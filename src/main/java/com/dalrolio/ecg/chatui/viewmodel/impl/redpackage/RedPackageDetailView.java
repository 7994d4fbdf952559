/*
 * Wraps one red-package detail record as a view model that turns its numeric type and status into
 * localized text and icons for the detail screen. Types 1 and 3 share the cash text and a gold
 * icon, type 2 uses item text and an icon found by item id, and other types get empty or null
 * results. The sender and each receiver are wrapped in RedPackageFriendView objects that keep a
 * reference back to this view.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.redpackage;

import android.graphics.drawable.Drawable;

import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.ecg.chatui.data.model.IRedPackageDetail;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IRedPackageDetailView;
import com.dalrolio.ecg.chatui.viewmodel.IRedPackageFriendView;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class RedPackageDetailView implements IRedPackageDetailView {

    /**
     * Joined with an item id to form a drawable resource name in getIconDrawable.
     */
    private static final String PREFIX = "ecgnc_icon_redpacket_detail_props_";

    /**
     * Set once in the constructor and read by every method without a null check, so it must be
     * non-null.
     */
    private IRedPackageDetail mRedPackage;

    public RedPackageDetailView(IRedPackageDetail redPackage) {
        this.mRedPackage = redPackage;
    }

    @Override
    public boolean hasReceive() {
        return mRedPackage.hasReceive();
    }

    @Override
    public String getReceiveCount() {
        // String concatenation turns the count into its decimal text, e.g. 3 becomes "3".
        return "" + mRedPackage.getReceiveCount();
    }

    @Override
    public String getReceiveTip() {
        // Types 1 and 3 are cash red packages
        if (1 == mRedPackage.getType()
                || 3 == mRedPackage.getType()) {
            if (hasReceive()) {
                return LanguageManager.getLangByKey("104976");
            }
        }
        // Item packages, other types and cash packages not yet received all get null here, not an
        // empty string.
        return null;
    }

    @Override
    public String getReceiveStatus() {
        if (1 == mRedPackage.getType()
                || 3 == mRedPackage.getType()) {
            // The four counts are passed as strings in this order: received, maximum receivable,
            // item received, item maximum.
            return LanguageManager.getLangByKey("104991",
                    "" + mRedPackage.getReceivedCount(),
                    "" + mRedPackage.getReceiveMaxCount(),
                    "" + mRedPackage.getItemReceivedCount(),
                    "" + mRedPackage.getItemMaxCount()
            );
        } else if (2 == mRedPackage.getType()) {
            // Type 2 is an item red package
            String itemName = getTextByXmlId(mRedPackage.getItemId());
            // Takes the same four counts as the cash case, plus the item's display name from the
            // native layer as a fifth argument.
            return LanguageManager.getLangByKey("650490",
                    "" + mRedPackage.getReceivedCount(),
                    "" + mRedPackage.getReceiveMaxCount(),
                    "" + mRedPackage.getItemReceivedCount(),
                    "" + mRedPackage.getItemMaxCount(),
                    itemName);
        }
        // Unknown types give an empty string, while getReceiveTip and getIconDrawable give null
        // for them.
        return "";
    }

    @Override
    public Drawable getIconDrawable() {
        if (1 == mRedPackage.getType()
                || 3 == mRedPackage.getType()) {
            // Both cash types share one gold icon, resolved through the skin library so the active
            // skin can supply it.
            return SkinCompatResources.getDrawable(UIManager.getContext(), R.drawable.ecgnc_icon_redpacket_detail_gold);
        } else if (2 == mRedPackage.getType()) {
            // The resource name is PREFIX plus the item id, e.g. item id "200" looks up
            // ecgnc_icon_redpacket_detail_props_200. An item without its icon shows none.
            int drawableResId = UIManager.getDrawableId(PREFIX + mRedPackage.getItemId());
            return drawableResId == 0 ? null : SkinCompatResources.getDrawable(UIManager.getContext(), drawableResId);
        }
        return null;
    }

    @Override
    public String getStatusTip() {
        // Read once so that every branch compares the same value.
        final int status = mRedPackage.getStatus();
        String tip;
        if (status == 0) {
            tip = LanguageManager.getLangByKey("650485");
        } else if (1 == status) {
            tip = LanguageManager.getLangByKey("104974");
        } else if (2 == status) {
            tip = LanguageManager.getLangByKey("650486");
        } else if (4 == status) {
            tip = LanguageManager.getLangByKey("180013");
        } else {
            // Any status other than 0, 1, 2 or 4, including 3 and negative values, gets this
            // default text.
            tip = LanguageManager.getLangByKey("650484");
        }
        return tip;
    }

    @Override
    public IRedPackageDetail getRedPackageDetail() {
        // Returns the wrapped record itself, not a copy.
        return mRedPackage;
    }

    @Override
    public boolean isValid() {
        return mRedPackage.isValid();
    }

    @Override
    public IRedPackageFriendView getSender() {
        // Builds a new wrapper on each call; passing this links the friend view to this detail
        // view.
        return new RedPackageFriendView(mRedPackage.getSender(), this);
    }

    @Override
    public List<IRedPackageFriendView> getReceiverList() {
        // Always returns a list, empty when the record's receiver list is null or empty, in the
        // record's own order.
        List<IRedPackageFriendView> receivers = new ArrayList<>();
        List<IRedPackageDetail.IRedPackageFriend> friends = mRedPackage.getReceiverList();
        if (friends != null) {
            for (IRedPackageDetail.IRedPackageFriend friend : friends) {
                receivers.add(new RedPackageFriendView(friend, this));
            }
        }
        return receivers;
    }

    protected static String getTextByXmlId(final String xmlId) {
        // Asks the native layer, by method name, for the display name of the given id; the cast
        // requires that call to return a String.
        return (String) JniController.getInstance().excuteJNIMethod("getNameById", new Object[]{xmlId});
    }

}
