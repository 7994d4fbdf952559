/*
 * Lets the user compose and pay for a red package in one conversation, made of a count, an
 * optional message and a pay item picked from a list. The conversation id and type come from the
 * intent or from saved state. Pay items load asynchronously from RedPackageManager, which also
 * reports the pay result to a listener added in initData and removed in onDestroy. Paying checks
 * the count, calls callPayment with the selected item, the mapped package type, the count and the
 * trimmed message, and on success brings the game to the front. The result then shows a dialog
 * whose confirm button closes the screen only after a successful payment.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.dialog.CustomDialog;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.chatui.mamager.model.RedPackagePayItem;
import com.dalrolio.chatservice.chatui.mamager.model.RedPackagePayItemResult;
import com.dalrolio.chatservice.dot.RedPackageDot;
import com.dalrolio.ecg.chatui.adapter.RedPackagePayItemAdapter;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;

import java.util.List;

public class RedPackageInfoActivity extends BaseActivity {
    private static final String TAG = "RedPackageInfoActivity";
    /**
     * These keys are shared by the intent extras written in showActivity and the saved-state reads
     * in initData.
     */
    private static final String ID = "conversation_id";
    private static final String TYPE = "conversation_type";

    private EditText mCountContent;

    private TextView mCountTitle;
    private TextView mCountTip;
    private EditText mMessageContent;
    private TextView mMessageTitle;
    private TextView mMessageTip;
    private TextView mMessageConversationTip;
    private TextView mCurrentCountTitle;
    private TextView mCurrentCountContent;
    private TextView mPayTipContentView;
    private TextView mPayContentView;
    private FrameLayout mPayView;
    private ImageView mPaySwitchView;

    private CustomDialog mDialog;

    private ListPopupWindow mItemPopup;

    /**
     * Stays null until the pay-data callback runs. It is read by updatePayView, by the popup
     * adapter and by getChoicePayItem.
     */
    private List<RedPackagePayItem> mPayItems;

    private String mConversationId;
    private int mConversationType;

    /**
     * Index of the selected pay item. Only updatePayView changes it, and only with an in-range
     * position.
     */
    private int mCurrentPosition = 0;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The type picks the conversation text in initMessageView and the package type that is
        // passed to callPayment.
        if (null == savedInstanceState) {
            mConversationId = this.getIntent().getStringExtra(ID);
            mConversationType = this.getIntent().getIntExtra(TYPE, 0);
        } else {
            mConversationId = savedInstanceState.getString(ID);
            mConversationType = savedInstanceState.getInt(TYPE);
        }

        // The id is required, so an empty or missing one closes the screen.
        if (TextUtils.isEmpty(mConversationId)) {
            this.finish();
        }
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_red_package_info);
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();

        mActionbar.setTitle(LanguageManager.getLangKey("650495"));
    }

    @Override
    protected void initView() {
        initCountView();

        initMessageView();

        initPayView();
    }

    @Override
    protected void initData() {
        // The callback supplies the items and a starting position. Passing false keeps that first
        // selection out of the RedPackageDot report, so only user picks are reported.
        RedPackageManager.getInstance().getRedEnvelopePayData(new RedPackageManager.OnRedPackagePayDataListener() {
            @Override
            public void onQueryResult(List<RedPackagePayItem> items, int position) {
                mPayItems = items;
                updatePayView(position, false);
            }
        });
        // Registered for the screen's whole life and removed in onDestroy: the game's pay result
        // comes while the game is in front, after this screen handed it the payment.
        RedPackageManager.getInstance().addRedPackagePayListener(new RedPackageManager.OnRedPackagePayListener() {
            @Override
            public void onPayResult(RedPackagePayItemResult result) {
                onPayResultOnUI(result);
            }
        });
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
        // Pausing dismisses both the pay item popup and the dialog.
        hideItemWindow();
        hideDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the base class tears down.
        RedPackageManager.getInstance().removeRedPackagePayListener();
        super.onDestroy();
    }

    /**
     * 初始化数量界面
     */
    private void initCountView() {
        mCountTitle = (TextView) findViewById(R.id.red_package_count_title);
        mCountContent = (EditText) findViewById(R.id.red_package_count_content);
        mCountTip = (TextView) findViewById(R.id.red_package_count_tip);

        mCountTitle.setText(LanguageManager.getLangKey("104968"));
        // The hint shows the allowed minimum and maximum counts from RedPackageManager.
        mCountContent.setHint(LanguageManager.getLangKey("104990", RedPackageManager.getInstance().getMinCount() + "", RedPackageManager.getInstance().getMaxCount() + ""));
        // The saved count is restored only if it still passes checkRedPackageSize. The cursor is
        // then put at the end of the text.
        int previousCount = RedPackageManager.getInstance().getPreviousInputCount(this);
        if (RedPackageManager.getInstance().checkRedPackageSize(previousCount)) {
            String count = previousCount + "";
            mCountContent.setText(count);
            mCountContent.setSelection(count.length());
        }
        mCountContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a valid count is saved, so clearing the field or typing an out-of-range
                // value keeps the last valid count stored. Empty or non-numeric text parses to 0
                // and is checked like any other number.
                int count = getRedPackageSize();
                if (RedPackageManager.getInstance().checkRedPackageSize(count)) {
                    RedPackageManager.getInstance().setInputCount(RedPackageInfoActivity.this, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });
        mCountTip.setText(LanguageManager.getLangKey("104969"));
    }

    /**
     * 初始化消息界面
     */
    private void initMessageView() {
        mMessageTitle = (TextView) findViewById(R.id.red_package_message_title);
        mMessageContent = (EditText) findViewById(R.id.red_package_message_content);
        mMessageConversationTip = (TextView) findViewById(R.id.red_package_message_conversation_tip);
        mMessageTip = (TextView) findViewById(R.id.red_package_message_tip);

        mMessageTitle.setText(LanguageManager.getLangKey("160252"));
        mMessageContent.setHint(LanguageManager.getLangKey("670681"));
        // Type 1 appends one conversation label and every other type appends the second one.
        mMessageConversationTip.setText(LanguageManager.getLangKey("670682") + (1 == mConversationType ? LanguageManager.getLangKey("670686") : LanguageManager.getLangKey("670685")));
        // The expire time from RedPackageManager is inserted into the tip text.
        mMessageTip.setText(LanguageManager.getLangKey("670683", RedPackageManager.getInstance().getExpireTime() + ""));
    }

    /**
     * 初始化支付界面
     */
    private void initPayView() {
        mCurrentCountTitle = (TextView) findViewById(R.id.red_package_current_count_title);
        mCurrentCountContent = (TextView) findViewById(R.id.red_package_current_count_content);
        mPayTipContentView = (TextView) findViewById(R.id.red_package_pay_button_tip_content);
        mPayView = (FrameLayout) findViewById(R.id.red_package_pay_button_container);
        mPayContentView = (TextView) findViewById(R.id.red_package_pay_button_content);
        mPaySwitchView = (ImageView) findViewById(R.id.red_package_pay_switch);

        mCurrentCountTitle.setText(LanguageManager.getLangKey("670684"));

        // The pay button starts payment, and the switch icon opens the pay item list.
        mPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payRedPackage();
            }
        });

        mPaySwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemWindow();
            }
        });
    }

    private void updatePayView(int position, boolean reportEvent) {
        // Nothing changes until items have loaded. An out-of-range position is ignored, so with 3
        // items a position of 5 keeps the earlier selection and texts.
        if (null == mPayItems || mPayItems.isEmpty()) {
            return;
        }

        if (position >= 0 && position < mPayItems.size()) {
            mCurrentPosition = position;
            RedPackagePayItem item = mPayItems.get(mCurrentPosition);
            if (reportEvent) {
                // The pick is reported only for user-driven changes, which come from the popup.
                RedPackageDot.selectRedEnvelopeGift(item);
            }
            mCurrentCountContent.setText((item.getPacketGold() + ""));
            mPayTipContentView.setText(item.getGoldDollar() + "");
            mPayContentView.setText(item.getPrice());
        }
    }

    /**
     * 显示下拉view
     */
    private void showItemWindow() {
        // The popup is built once, on first open, with the list held at that moment, and later
        // opens reuse it.
        if (null == mItemPopup) {
            mItemPopup = new ListPopupWindow(this);
            mItemPopup.setAnchorView(mPaySwitchView);
            mItemPopup.setBackgroundDrawable(new ColorDrawable());
            mItemPopup.setAdapter(new RedPackagePayItemAdapter(this, mPayItems));
            mItemPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    updatePayView(position, true);
                    hideItemWindow();
                }
            });
        }
        mItemPopup.show();

        // The click event is reported on every open, not just the first.
        RedPackageDot.clickRedEnvelopeGift();
    }

    /**
     * 隐藏下拉view
     */
    private void hideItemWindow() {
        if (null != mItemPopup) {
            mItemPopup.dismiss();
        }
    }

    /**
     * 支付红包
     */
    private void payRedPackage() {
        // The count is checked first. Only a valid count reaches callPayment, and an invalid one
        // shows the range dialog and clears the field.
        int count = getRedPackageSize();
        if (RedPackageManager.getInstance().checkRedPackageSize(count)) {
            String msg = null;
            if (null != mMessageContent.getText()) {
                msg = mMessageContent.getText().toString().trim();
            }
            // A null or blank message is sent as an empty string.
            if (TextUtils.isEmpty(msg)) {
                msg = "";
            }
            // callPayment returns true or false, and only true switches to the game activity
            // without waiting for the pay result, which comes later through the pay listener.
            boolean payResult = RedPackageManager.getInstance().callPayment(getChoicePayItem(), getRedPackageType(mConversationType), count, msg);
            SDKLog.d(TAG, "callPayment result:" + payResult);
            if (payResult) {
                GameAction.showGameActivity(this, false);
            }
        } else {
            // pay is false here, so confirming this range dialog never closes the screen.
            showDialog(LanguageManager.getLangKey("670680"), LanguageManager.getLangKey("104990", RedPackageManager.getInstance().getMinCount() + "", RedPackageManager.getInstance().getMaxCount() + ""), false, false);
            mCountContent.setText(null);
        }
    }

    private RedPackagePayItem getChoicePayItem() {
        try {
            // An out-of-range index falls back to the first item. A null or empty list throws
            // inside the try and the method returns null.
            if (mCurrentPosition >= 0 && mCurrentPosition < mPayItems.size()) {
                return mPayItems.get(mCurrentPosition);
            }
            return mPayItems.get(0);
        } catch (Exception e) {
        }
        return null;
    }

    private int getRedPackageSize() {
        // Text that is not a valid int gives 0, for example "abc", an empty field, or
        // "99999999999", which overflows int.
        int count = 0;
        if (null != mCountContent.getText()) {
            try {
                count = Integer.parseInt(mCountContent.getText().toString());
            } catch (Exception e) {
                count = 0;
            }
        }
        return count;
    }

    private void onPayResultOnUI(RedPackagePayItemResult result) {
        boolean success = false;
        // Status 0 counts as success. A null result is a failure whose title is null.
        if (null != result && result.getStatus() == 0) {
            success = true;
        }
        // On failure the title is the result's error message; on success it is the localized
        // success text.
        showDialog(success ? LanguageManager.getLangKey("E100076") : (null != result ? result.getErrorMsg() : null), null, true, success);
    }

    private void showDialog(String title, String msg, final boolean pay, final boolean payResult) {
        // No dialog is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // One non-cancelable dialog is created and reused, so the user must press confirm to close
        // it.
        if (null == mDialog) {
            mDialog = new CustomDialog(this);
            mDialog.setCancelable(false);
        }
        mDialog.show();

        mDialog.setTitle(title, msg);
        mDialog.setLeftButton(false);
        mDialog.setRightButton(LanguageManager.getLangKey("confirm"), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击了右边按钮
                SDKLog.d(TAG, "right click");
                // Only a successful pay result closes the screen, while range errors and failed
                // payments keep it open.
                if (pay && payResult) {
                    // 退出界面
                    finish();
                }
            }
        });
    }

    private void hideDialog() {
        // hideDialog does nothing once finishing has started.
        if (isFinishing()) {
            return;
        }
        if (null != mDialog) {
            mDialog.dismiss();
        }

    }

    /**
     * Opens the screen only from an Activity context, because the slide transition needs one.
     * Other contexts just log, and exceptions are caught and logged.
     */
    public static void showActivity(Context context, String conversationId, int conversationType) {
        try {
            SDKLog.d(TAG, "showActivity conversationId:" + conversationId + ", conversationType:" + conversationType);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, RedPackageInfoActivity.class);
                intent.putExtra(ID, conversationId);
                intent.putExtra(TYPE, conversationType);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                SDKLog.d(TAG, "showActivity not support.");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "showActivity", e);
        }
    }

    // Maps conversation type to red package type: 1 -> 0, 2 -> 1, otherwise -1
    private static int getRedPackageType(int conversationType) {
        if (1 == conversationType) {
            return 0;
        } else if (2 == conversationType) {
            return 1;
        } else {
            return -1;
        }
    }
}
