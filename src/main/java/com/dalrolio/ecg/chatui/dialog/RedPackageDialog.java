/*
 * Shows a received red packet: the sender's avatar and name, a panel chosen by the message state,
 * and an open button that wiggles in a loop. onCreate inflates the layout and attaches one shared
 * click listener to the open button, the detail link and the background. showRedPackage then binds
 * a message and stores an ActionArg tag on each clickable view. The listener reads that tag to
 * decide whether to close the dialog, open the packet through GameAction or view its details.
 * Opening may call showRedPackage again with the updated message.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.util.ImageUtil;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.lib.R;

public class RedPackageDialog extends Dialog {

    private static final String TAG = "RedPackageDialog";
    private FrameLayout mRootLayout;
    private View mBackgroundView;
    private TextView mNameView;
    private TextView mDetailView;
    private TextView mTipView;
    private ImageView mPhotoView;
    private ImageView mPhotoContainerView;
    private TextView mWarnView;
    private ImageView mOpenButton;
    private LinearLayout mUnHandleView;
    private LinearLayout mWarnLayout;

    public RedPackageDialog(@NonNull Context context) {
        super(context);
    }

    public RedPackageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RedPackageDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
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
        View rootView = View.inflate(getContext(), R.layout.ecg_chatui_dialog_chat_message_red_package, null);
        mRootLayout = rootView.findViewById(R.id.red_package_root_layout);
        mBackgroundView = rootView.findViewById(R.id.red_package_background_layout);
        mNameView = rootView.findViewById(R.id.red_package_sendername);
        mTipView = rootView.findViewById(R.id.red_package_sendertip);
        mPhotoView = rootView.findViewById(R.id.red_package_senderHeaderPic);
        mPhotoContainerView = rootView.findViewById(R.id.red_package_HeaderPicContainer);
        mDetailView = rootView.findViewById(R.id.red_package_detail);
        mWarnView = rootView.findViewById(R.id.red_package_warning);
        mWarnLayout = rootView.findViewById(R.id.red_package_warning_layout);
        mOpenButton = rootView.findViewById(R.id.red_package_open_btn);
        mUnHandleView = rootView.findViewById(R.id.red_package_unhandlelayout);

        setContentView(rootView);
        RedPackageDialogClick listener = new RedPackageDialogClick(this);
        mOpenButton.setOnClickListener(listener);
        mDetailView.setOnClickListener(listener);
        mBackgroundView.setOnClickListener(listener);
    }

    public void showRedPackage(MsgItem msgItem) {

        // The dialog is shown only when the owner activity, or the activity resolved from the
        // context, passes DialogUtils' check.
        if (!DialogUtils.checkActivity(getDialogActivity())) {
            return;
        }

        // show() runs onCreate on first use, so the view fields are set before binding. A repeat
        // call on a dialog that is already showing rebinds the new message state and restarts the
        // button animation.
        show();
        setPlayer(msgItem);
        setRedPackageStatus(msgItem);
        startButtonAnimation();
    }

    private Activity getDialogActivity() {
        // Prefers the activity set as owner and falls back to resolving one from the dialog's
        // context.
        Activity activity = getOwnerActivity();
        if (activity != null) {
            return activity;
        }
        return DialogUtils.getActivity(getContext());
    }

    /**
     * 隐藏redPackage视图
     */
    private void hideRedPackage() {
        dismiss();
    }

    private void setPlayer(MsgItem data) {
        ImageUtil.setHeadImage(getContext(), data.getHeadPic(), mPhotoView, data.getUser());
        mNameView.setText(data.getName());
    }

    private void setRedPackageStatus(MsgItem msgItem) {
        mDetailView.setTag(R.id.tag_red_package_action_arg, new ActionArg("viewRedPackage", msgItem));
        mOpenButton.setTag(R.id.tag_red_package_action_arg, new ActionArg("pickRedPackage", msgItem));
        // The background gets a tag with an empty action so that its taps pass the click handler's
        // null-tag check and reach the close branch.
        mBackgroundView.setTag(R.id.tag_red_package_action_arg, new ActionArg("", msgItem));

        mTipView.setText(LanguageManager.getLangByKey("104998", LanguageManager.getLangByKey("104983")));
        mDetailView.setText(LanguageManager.getLangByKey("104975"));
        // The state panels are switched only when both layouts exist; the texts above are set
        // either way.
        if (mUnHandleView == null || mWarnLayout == null) {
            return;
        }

        // State 1 shows the unhandled panel with the open button. States 2, 3 and 4 hide it and
        // show the warning panel with a state-specific text, and state 4's text includes the
        // configured castle level. Any other state leaves both panels as they were.
        if (msgItem.messageState == 1) {
            mUnHandleView.setVisibility(View.VISIBLE);
            mWarnLayout.setVisibility(View.GONE);
        }else if(msgItem.messageState==2){
            mUnHandleView.setVisibility(View.GONE);
            mWarnLayout.setVisibility(View.VISIBLE);
            if (mWarnView != null) {
                mWarnView.setText(LanguageManager.getLangByKey("104978"));
            }
        } else if (msgItem.messageState == 3) {
            mUnHandleView.setVisibility(View.GONE);
            mWarnLayout.setVisibility(View.VISIBLE);
            if (mWarnView != null) {
                mWarnView.setText(LanguageManager.getLangByKey("160256",LanguageManager.getLangByKey("104983")));
            }
        } else if (msgItem.messageState == 4) {
            mUnHandleView.setVisibility(View.GONE);
            mWarnLayout.setVisibility(View.VISIBLE);
            if (mWarnView != null) {
                String castleLevel = String.valueOf(ChatServiceController.redEnvelopesCastleLevel);
                mWarnView.setText(LanguageManager.getLangByKey("9440083", castleLevel));
            }
        }
    }

    /**
     * 红包按钮的动画
     */
    private void startButtonAnimation() {
        if (mOpenButton == null) {
            return;
        }

        // rotate1 swings the button from -15 to 15 degrees around a point at half its width and
        // 60% of its height. At 100 ms with 3 repeats it plays four swings, 400 ms in all.
        RotateAnimation rotate1 = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.6f);
        rotate1.setRepeatCount(3);
        rotate1.setDuration(100);
        rotate1.setRepeatMode(RotateAnimation.RESTART);
        // A rotation from 0 to 0 degrees keeps the button still, so its 2000 ms act as a pause
        // between bursts.
        RotateAnimation rotate2 = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.43f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate2.setDuration(2000);

        // Each animation's end starts the other, so the button cycles through 400 ms of swinging
        // and 2 s of rest. reset clears the finished state so that startNow plays from the
        // beginning.
        rotate2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rotate1.reset();
                mOpenButton.setAnimation(rotate1);
                rotate1.startNow();
                rotate2.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rotate1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rotate2.reset();
                mOpenButton.setAnimation(rotate2);
                rotate2.startNow();
                rotate1.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mOpenButton.setAnimation(rotate1);
        rotate1.startNow();
    }

    /**
     * One listener serves all three clickable views; it holds the dialog so it can compare the
     * clicked view with the background.
     */
    private class RedPackageDialogClick implements View.OnClickListener {
        RedPackageDialog dialog;

        RedPackageDialogClick(RedPackageDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            LogUtil.printVariablesWithFuctionName(2, TAG, "pickRedPackage", this);
            ActionArg tag = (ActionArg) view.getTag(R.id.tag_red_package_action_arg);
            // Views whose tag or message is missing are ignored.
            if (tag == null || tag.msgItem == null) {
                return;
            }

            // Background taps close the dialog; the other two views go to doAction according to
            // their tag's action.
            if (view == dialog.mBackgroundView) {
                hideRedPackage();
            } else {
                doAction(tag);
            }
        }

        private void doAction(ActionArg tag) {
            if (TextUtils.isEmpty(tag.action)) {
                return;
            }

            LogUtil.printVariablesWithFuctionName(2, TAG, "actionName:", tag.action, "sendState:" + tag.msgItem.sendState);
            if (tag.action.equals("pickRedPackage")) {
                // handleRedPackageFinishState updates the message state first. If the state
                // becomes 3, the dialog is rebound to show that state's warning; otherwise the
                // packet status is requested by attachment id.
                tag.msgItem.handleRedPackageFinishState();
                if (tag.msgItem.messageState == 3) {
                    dialog.showRedPackage(tag.msgItem);
                } else {
                    GameAction.getRedPackageStatus(tag.msgItem.attachmentId);
                }
            } else {
                // Any other non-empty action, here viewRedPackage from the detail link, closes the
                // dialog and opens the packet details.
                hideRedPackage();
                GameAction.viewRedPackage(tag.msgItem);
            }
        }
    }

    /**
     * Tag value that pairs an action name with the message it acts on; an empty name marks the
     * background.
     */
    class ActionArg {
        ActionArg(String action, MsgItem msgItem) {
            this.action = action;
            this.msgItem = msgItem;
        }

        String action;
        MsgItem msgItem;
    }
}
