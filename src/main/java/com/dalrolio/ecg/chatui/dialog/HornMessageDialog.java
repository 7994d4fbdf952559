/*
 * Confirmation dialog for a horn message, with a title, a confirm control, an optional cancel
 * button and an optional gold cost. The views are inflated and looked up in onCreate, which the
 * platform runs on the first show(). For that reason showHornMessageDialog shows the dialog before
 * binding texts and listeners, since binding first would meet null fields. Confirm, cancel, and
 * back or outside cancellation each run the caller's action, if one was given, and then dismiss
 * the dialog.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;

public class HornMessageDialog extends Dialog {
    private static final String TAG = "HornMessageDialog";

    /**
     * ok Layout
     */
    private View mOkLayout;
    /**
     * title view
     */
    private TextView mTitleView;

    /**
     * ok button
     */
    private TextView mOkView;
    /**
     * Cancel button
     */
    private TextView mCancelView;
    /**
     * Gold Layout
     */
    private View mGoldLayout;
    /**
     * Gold TextView
     */
    private TextView mGoldView;

    /**
     * The Horn Message Dialog View
     */
    private View mRootView;

    public HornMessageDialog(Context context) {
        super(context);
    }

    public HornMessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected HornMessageDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    /**
     * 初始化view
     */
    private void initView() {
        mRootView = View.inflate(getContext(), R.layout.ecg_chatui_dialog_chat_message_horn, null);
        mTitleView = mRootView.findViewById(R.id.horn_message_title);
        mOkLayout = mRootView.findViewById(R.id.horn_message_ok_layout);
        mOkView = mRootView.findViewById(R.id.horn_message_ok);
        mGoldLayout = mRootView.findViewById(R.id.horn_message_gold_layout);
        mGoldView = mRootView.findViewById(R.id.horn_message_gold_count);
        mCancelView = mRootView.findViewById(R.id.horn_message_cancel);

        setContentView(mRootView);
    }

    public void showHornMessageDialog(String title, boolean showGold,
                                  boolean showGoldCount, int goldCount, final View.OnClickListener okAction, final View.OnClickListener cancelAction) {

        // Returns without showing when the context fails DialogUtils' activity check, so neither
        // action runs.
        if (!DialogUtils.checkActivity(getContext())) {
            return;
        }

        // show() must come first because it triggers onCreate, which fills the view fields that
        // setHornMessage uses.
        show();
        setHornMessage(title, showGold, showGoldCount, goldCount, okAction, cancelAction);
    }

    /**
     * 设置喇叭弹框样式
     *
     * @param title         标题文案
     * @param showGold      是否显示取消按钮
     * @param showGoldCount 是否显示金币
     * @param goldCount     显示的金币数量
     * @param okAction      确定按钮的点击事件
     * @param cancelAction  取消按钮的点击事件
     */
    private void setHornMessage(String title, boolean showGold, boolean showGoldCount, int goldCount,
                                final View.OnClickListener okAction, final View.OnClickListener cancelAction) {
        mTitleView.setText(title);
        mOkView.setText(LanguageManager.getLangByKey("confirm"));
        // The listeners are replaced on every showing, so only the actions from the latest call
        // stay attached.
        mOkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onOk click");
                if (okAction != null) {
                    okAction.onClick(v);
                }
                dismiss();
            }
        });
        // showGold controls only the cancel button; the gold row is controlled by showGoldCount
        // below.
        mCancelView.setVisibility(showGold ? View.VISIBLE : View.GONE);
        mCancelView.setText(LanguageManager.getLangByKey("cancel_btn_label"));
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onCancel click");
                if (cancelAction != null) {
                    cancelAction.onClick(v);
                }
                dismiss();
            }
        });

        // A back press or outside touch ends up here; the cancel action receives the root view as
        // its argument because no button was clicked.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                 Log.d(TAG, "onCancel");
                if (cancelAction != null) {
                    cancelAction.onClick(mRootView);
                }
                dismiss();
            }
        });

        mGoldLayout.setVisibility(showGoldCount ? View.VISIBLE : View.GONE);
        // Appending "" turns the int into text, so 120 becomes "120"; the text is set even while
        // the gold row is hidden.
        mGoldView.setText(goldCount +"");
    }

    /**
     * 隐藏喇叭消息弹框
     */
    private void hideornMessageDialog() {
        dismiss();
    }
}
