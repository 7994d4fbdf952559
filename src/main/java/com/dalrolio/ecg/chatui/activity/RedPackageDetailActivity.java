/*
 * Shows the detail screen of one red package, named by an id and an int status that come from the
 * launching intent or from saved state. After the views are bound, two RxJava subscriptions on
 * RedPackageProxyManager deliver detail snapshots and status changes on the main thread. Each
 * subscription drops events whose id differs from the stored one. A detail snapshot refreshes the
 * header, the receiver list and the status tip text. A status change to 3 opens the status tip
 * dialog, which onPause hides, and other code opens this screen through the static showActivity.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.ecg.chatui.adapter.RedPackageDetailAdapter;
import com.dalrolio.ecg.chatui.helper.RedPackageUIHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.RedPackageProxyManager;
import com.dalrolio.ecg.chatui.viewmodel.IRedPackageDetailView;
import com.dalrolio.ecg.chatui.viewmodel.IRedPackageFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import skin.support.annotation.Skinable;

@Skinable
public class RedPackageDetailActivity extends BaseActivity {
    /**
     * The tag text is the same as the one RedPackageInfoActivity uses, so log lines from both
     * screens share it.
     */
    private static final String TAG = "RedPackageInfoActivity";
    /**
     * These keys are used both as intent extras in showActivity and as saved-state keys read back
     * in initData.
     */
    private static final String EXTRA_ID = "red_package_id";
    private static final String EXTRA_STATUS = "red_package_status";

    /**
     * Holds the last snapshot that was drawn; updateRedPackageDetailView compares by reference
     * against it, so the same object is never drawn twice.
     */
    private IRedPackageDetailView mDetailView;

    private String mRedPackageId;

    /**
     * Starts from the launch value and is then replaced by status events; the value 3 opens the
     * status tip dialog.
     */
    private int mRedPackageStatus;

    private TextView mTimeView;
    private AvatarView mAvatarView;
    private TextView mNameView;
    private View mReceiveContainerView;
    private TextView mReceiveCountView;
    private ImageView mReceiveIconView;
    private TextView mReceiverTipView;
    private TextView mReceiveStatusView;
    private TextView mStatusTipView;

    private RecyclerView mRecyclerView;

    private LinearLayoutManager mManager;

    private RedPackageDetailAdapter mAdapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A null bundle means a fresh launch, so the values come from the intent; otherwise they
        // come from saved state, and status falls back to 0 in both cases.
        if (null == savedInstanceState) {
            mRedPackageId = this.getIntent().getStringExtra(EXTRA_ID);
            mRedPackageStatus = this.getIntent().getIntExtra(EXTRA_STATUS, 0);
        } else {
            mRedPackageId = savedInstanceState.getString(EXTRA_ID);
            mRedPackageStatus = savedInstanceState.getInt(EXTRA_STATUS, 0);
        }

        // Both subscriptions match events against this id, so a screen without one closes itself.
        if (TextUtils.isEmpty(mRedPackageId)) {
            this.finish();
        }
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_red_package_detail);
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();

        mActionbar.setTitle(LanguageManager.getLangKey("104994"));
    }

    @Override
    protected void initView() {
        initTitleView();
        initRecyclerView();
        initStatusTipView();
    }

    @Override
    protected void initData() {
        SDKLog.d(TAG, "initData");
        // Detail snapshots are observed on the main thread so the view updates are allowed, and
        // the Disposable is kept in mDisposable with the status subscription.
        mDisposable.add(RedPackageProxyManager.getInstance().getSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IRedPackageDetailView>() {
                    @Override
                    public void accept(IRedPackageDetailView iRedPackageDetailView) {
                        SDKLog.d(TAG, "accept");
                        // Both the snapshot and its detail must be present, and a null id from the
                        // event fails the equals check, so only this package's snapshots get
                        // through.
                        if (null != iRedPackageDetailView && null != iRedPackageDetailView.getRedPackageDetail()) {
                            String redPackageId = iRedPackageDetailView.getRedPackageDetail().getId();
                            SDKLog.d(TAG, "accept redPackageId:" + redPackageId);
                            if (null != redPackageId && redPackageId.equals(mRedPackageId)) {
                                updateRedPackageDetailView(iRedPackageDetailView);
                            }
                        }
                    }
                }));

        // Status events only change the stored status when it differs, so a repeated status does
        // not open the dialog again; for example, with status 0 an event of 3 stores 3 and shows
        // the dialog, and a second 3 is ignored.
        mDisposable.add(RedPackageProxyManager.getInstance().getStatusSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RedPackageProxyManager.RedPackageStatus>() {
                    @Override
                    public void accept(RedPackageProxyManager.RedPackageStatus redPackageStatus) {
                        SDKLog.d(TAG, "accept");
                        if (null != redPackageStatus && !TextUtils.isEmpty(redPackageStatus.redPackageId)) {
                            String redPackageId = redPackageStatus.redPackageId;
                            SDKLog.d(TAG, "accept redPackageId:" + redPackageId);
                            if (null != redPackageId && redPackageId.equals(mRedPackageId)) {
                                if (mRedPackageStatus != redPackageStatus.status) {
                                    mRedPackageStatus = redPackageStatus.status;
                                    updateStatusTip();
                                }
                            }
                        }
                    }
                }));
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A status dialog opened by an event is closed each time the screen pauses.
        RedPackageUIHelper.hideStatusTipDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 初始化标题视图
     */
    private void initTitleView() {
        // These ids belong to the layout set in createView, so that must run before this lookup.
        mTimeView = (TextView) findViewById(R.id.ecg_chatui_chat_red_package_time);
        mAvatarView = (AvatarView) findViewById(R.id.ecg_chatui_avater_container);
        mNameView = (TextView) findViewById(R.id.ecg_chatui_chat_red_package_name);
        mReceiveContainerView = findViewById(R.id.ecg_chatui_chat_red_receive_container);
        mReceiveCountView = (TextView) findViewById(R.id.ecg_chatui_chat_red_receive_count);
        mReceiveIconView = (ImageView) findViewById(R.id.ecg_chatui_chat_red_receive_icon);
        mReceiverTipView = (TextView) findViewById(R.id.ecg_chatui_chat_red_package_receive_tip);
        mReceiveStatusView = (TextView) findViewById(R.id.ecg_chatui_chat_red_package_receive_status);
        mStatusTipView = (TextView) findViewById(R.id.ecg_chatui_chat_red_package_status_tip);
    }

    /**
     * 初始化recyclerView视图
     */
    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.ecg_chatui_chat_red_package_detail_list);

        // Every receiver list update replaces the whole adapter data through setNewData.
        mRecyclerView.setHasFixedSize(true);
        mManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mManager);
        mAdapter = new RedPackageDetailAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A row click only logs its position and has no other effect.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                SDKLog.d(TAG, "onItemClick position:" + position);
            }
        });
    }

    /**
     * 初始化状态提示视图
     */
    private void initStatusTipView() {
        // The tip view is looked up again after initTitleView. Its first text comes from the
        // launch status, and a launch status of 3 opens the dialog at once.
        mStatusTipView = (TextView) findViewById(R.id.ecg_chatui_chat_red_package_status_tip);
        mStatusTipView.setText(RedPackageUIHelper.getRedPackageTip(mRedPackageStatus));
        updateStatusTip();
    }

    /**
     * Draws one snapshot in a fixed order: header, receiver list, then status tip text.
     */
    private void updateRedPackageDetailView(IRedPackageDetailView detailView) {
        SDKLog.d(TAG, "updateRedPackageDetailView:" + detailView);
        // Both early returns leave mDetailView and all views unchanged, whether the object is
        // already drawn or is not valid.
        if (detailView == mDetailView) {
            return;
        }
        if (!detailView.isValid()) {
            return;
        }

        mDetailView = detailView;

        updateTitleView(mDetailView);

        updateRecyclerView(mDetailView);

        updateStatusTipView(mDetailView);
    }

    private void updateTitleView(IRedPackageDetailView detailView) {
        IRedPackageFriendView friendView = detailView.getSender();
        // Without a sender, the time, name and avatar keep whatever they showed before.
        if (null != friendView) {
            mTimeView.setText(friendView.getContent());
            mNameView.setText(friendView.getTitle());
            friendView.setAvatar(mAvatarView);
        }

        // The receive block is shown only when the snapshot has a receive, and an empty receive
        // tip hides its own line inside the block.
        if (detailView.hasReceive()) {
            mReceiveContainerView.setVisibility(View.VISIBLE);
            mReceiveCountView.setText(detailView.getReceiveCount());
            mReceiveIconView.setImageDrawable(detailView.getIconDrawable());
            String receiveTip = detailView.getReceiveTip();
            if (TextUtils.isEmpty(receiveTip)) {
                mReceiverTipView.setVisibility(View.GONE);
            } else {
                mReceiverTipView.setVisibility(View.VISIBLE);
                mReceiverTipView.setText(receiveTip);
            }
        } else {
            mReceiveContainerView.setVisibility(View.GONE);
        }

        // The receive status text is set whether or not the receive block is visible.
        mReceiveStatusView.setText(detailView.getReceiveStatus());
    }

    private void updateRecyclerView(IRedPackageDetailView detailView) {
        List friends = detailView.getReceiverList();
        // A null list is logged as size 0 and passed to the adapter as it is.
        SDKLog.d(TAG, "size:" + (friends == null ? 0 : friends.size()));
        mAdapter.setNewData(friends);
    }

    private void updateStatusTipView(IRedPackageDetailView detailView) {
        mStatusTipView.setText(detailView.getStatusTip());
    }

    private void updateStatusTip() {
        // Only status 3 opens the dialog, and other values leave the screen as it is.
        if (3 == mRedPackageStatus) {
            RedPackageUIHelper.showStatusTipDialog(this);
        }
    }

    /**
     * Opens the screen only from an Activity context, because the slide transition needs one. Any
     * other context just logs, and exceptions are caught and logged.
     */
    public static void showActivity(Context context, String redPackageId, int status) {
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, RedPackageDetailActivity.class);
                intent.putExtra(EXTRA_ID, redPackageId);
                intent.putExtra(EXTRA_STATUS, status);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                SDKLog.d(TAG, "showActivity not support.");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "showActivity", e);
        }
    }
}
