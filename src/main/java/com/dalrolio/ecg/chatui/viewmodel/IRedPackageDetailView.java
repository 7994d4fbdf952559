package com.dalrolio.ecg.chatui.viewmodel;

import android.graphics.drawable.Drawable;

import com.dalrolio.ecg.chatui.data.model.IRedPackageDetail;

import java.util.List;

/** A red package's detail screen: what the player received, the counts and tips, the sender and the receivers. */
public interface IRedPackageDetailView {
    boolean hasReceive();

    String getReceiveCount();

    String getReceiveTip();

    String getReceiveStatus();

    Drawable getIconDrawable();

    String getStatusTip();

    IRedPackageDetail getRedPackageDetail();

    boolean isValid();

    IRedPackageFriendView getSender();

    List<IRedPackageFriendView> getReceiverList();
}
