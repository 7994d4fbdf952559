package com.dalrolio.ecg.chatui.viewmodel;

import android.graphics.drawable.Drawable;
import android.text.Spannable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dalrolio.ecg.chatui.data.model.IMessage;

public interface IMessageView<T extends IMessage> extends IAvatarView, MultiItemEntity {

    T getMessage();

    boolean isLeft();

    boolean isRtl();

    boolean isReceive();

    boolean isNpc();

    int getState();

    CharSequence getTimeTip();

    boolean showTimeTip();

    void setShowTimeTip(boolean show);

    boolean isSVip();

    Spannable getVip();

    Drawable getNationalFlag();

    Spannable getName();

    Spannable getErrorTip();

    void prepare();
}
