package com.dalrolio.ecg.chatui.manager;

import android.app.Activity;

import com.dalrolio.chatservice.chatui.listener.RedPackageWrapper;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.activity.RedPackageDetailActivity;
import com.dalrolio.ecg.chatui.data.model.IRedPackageDetail;
import com.dalrolio.ecg.chatui.data.model.impl.redpackage.BaseRedPackageDetail;
import com.dalrolio.ecg.chatui.viewmodel.IRedPackageDetailView;
import com.dalrolio.ecg.chatui.viewmodel.impl.redpackage.RedPackageDetailView;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * Hands the game's red-package answers to the chat UI: a package's detail (as the game sends it,
 * by type) and a package the player opened or viewed with its state, whose detail screen it
 * opens. The latest of each is kept for a screen that subscribes after it came.
 */
public class RedPackageProxyManager implements RedPackageWrapper.Listener {
    /** A red package and its state (MsgItem.RED_PACKAGE_*). */
    public static class RedPackageStatus {
        public final String redPackageId;
        public final int status;

        public RedPackageStatus(String redPackageId, int status) {
            this.redPackageId = redPackageId;
            this.status = status;
        }
    }

    private static final RedPackageProxyManager instance = new RedPackageProxyManager();
    private final Subject<IRedPackageDetailView> mSubject = BehaviorSubject.<IRedPackageDetailView>create().toSerialized();
    private final Subject<RedPackageStatus> mStatusSubject = BehaviorSubject.<RedPackageStatus>create().toSerialized();

    public static RedPackageProxyManager getInstance() {
        return instance;
    }

    public Subject<IRedPackageDetailView> getSubject() {
        return mSubject;
    }

    public Subject<RedPackageStatus> getStatusSubject() {
        return mStatusSubject;
    }

    @Override
    public void onReceiveRedPackageInfo(int type, String json) {
        IRedPackageDetail detail = BaseRedPackageDetail.wrap(type, json);
        if (detail != null) mSubject.onNext(new RedPackageDetailView(detail));
    }

    @Override
    public void showRedPackageDetail(Activity activity, MsgItem item, String tag) {
        if (item != null && item.attachmentId != null) {
            mStatusSubject.onNext(new RedPackageStatus(item.attachmentId, item.messageState));
            RedPackageDetailActivity.showActivity(activity, item.attachmentId, item.messageState);
        }
    }
}
