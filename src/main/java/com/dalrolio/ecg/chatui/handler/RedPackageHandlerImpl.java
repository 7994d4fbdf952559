/*
 * Routes clicks on red-package chat messages and later status replies to one of three outcomes: a
 * cross-server tip dialog, a game-side view or pick action, or a full-screen red-package dialog.
 * handleOnClick stores the clicked item and context in fields, and handleStatus reads them later,
 * so a status call acts only on the most recent click. Every dialog show and hide is posted
 * through one Handler, so dialogs are created and dismissed in posting order on that handler's
 * looper thread. onClear posts the hides and then drops the stored item and context.
 */
package com.dalrolio.ecg.chatui.handler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.dalrolio.chatservice.chatui.dialog.CustomDialog;
import com.dalrolio.chatservice.chatui.handler.RedPackageHandler;
import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.dialog.RedPackageDialog;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;

public class RedPackageHandlerImpl implements RedPackageHandler {

    /**
     * Bound to the looper of the thread that constructs this object; every show and hide below
     * runs there, in posting order.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    private CustomDialog mTipDialog;
    /**
     * Set by handleOnClick and read by handleStatus; null before the first click and after
     * onClear.
     */
    private MsgItem mCurrentItem;
    private RedPackageDialog mRedPackageDialog;
    private Context mCurrentContext;

    @Override
    public void onClear() {

        hideTipDialog();
        hideRedPackageDialog();


        mCurrentContext = null;
        mCurrentItem = null;

    }

    @Override
    public boolean handleOnClick(Context context, MsgItem msgItem) {

        // Returning false lets the caller handle null and non-red-package messages itself.
        if (msgItem == null || !msgItem.isRedPackageMessage()) {
            return false;
        }

        mCurrentItem = msgItem;
        mCurrentContext = context;

        // The cross-server check comes before the message state: while it holds, only the tip is
        // shown. Otherwise state 0 or the user's own message goes to the game view, and any other
        // state opens the dialog.
        if (RedPackageManager.getInstance().isCrossServerNow()) {
            showTipDialog(context, msgItem);
        } else {
            if(msgItem.messageState==0 || msgItem.isSelfMsg()){
                GameAction.viewRedPackage(msgItem);
            } else{
                showRedPackageDialog(context, msgItem);
            }
        }

        return true;
    }

    @Override
    public boolean handleStatus(String uid,int i) {

        // An empty uid or a non-positive status skips the id check: the dialog is closed, the
        // current item, if any, goes to pickRedPackage, and true is returned.
        if (TextUtils.isEmpty(uid) || i <= 0) {
            hideRedPackageDialog();
            if (mCurrentItem != null) {
                GameAction.pickRedPackage(mCurrentItem);
            }
            return true;
        }

        if (mCurrentItem != null) {
            // The dialog reopens only when the uid is the current item's attachment id, the item
            // is in state 1 and the new status is not 1; for example, a matching uid, state 1 and
            // i = 3 open the dialog and set state 3. The show is only posted, so when this runs on
            // the handler's thread the dialog reads the item after its state has become i.
            if (mCurrentItem.attachmentId.equals(uid) && mCurrentItem.messageState == 1 && i != 1) {
                showRedPackageDialog(mCurrentContext, mCurrentItem);
                mCurrentItem.updateMessageState(i);
            } else {
                hideRedPackageDialog();
                GameAction.pickRedPackage(mCurrentItem);
            }
        }

        return false;
    }


    private void showRedPackageDialog(final Context context, final MsgItem item) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showRedPackageDialogOnUIThread(context, item);
            }
        });
    }

    private void showRedPackageDialogOnUIThread(Context context, final MsgItem item) {

        // Closing any previous dialog first keeps at most one red-package dialog in the field.
        hideRedPackageDialogOnUIThread();

        mRedPackageDialog = new RedPackageDialog(context, R.style.EcgFullScreenDialog);
        mRedPackageDialog.setCancelable(true);

        if (context instanceof Activity) {
            mRedPackageDialog.setOwnerActivity((Activity) context);
        }

        mRedPackageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The state is read at dismiss time, so it reflects any update handleStatus made
                // while the dialog was open; only state 4 changes sendState.
                if (item != null && item.messageState == 4) {
                    item.sendState = 1;
                }
            }
        });


        mRedPackageDialog.showRedPackage(item);

    }

    private void hideRedPackageDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                hideRedPackageDialogOnUIThread();
            }
        });
    }

    private void hideRedPackageDialogOnUIThread() {
        dialogDismissSafe(mRedPackageDialog);
        // The field is cleared even when dismissal was skipped, so a later hide will not try this
        // dialog again.
        mRedPackageDialog=null;
    }


    private void showTipDialog(final Context context, final MsgItem item) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showTipDialogOnUIThread(context, item);
            }
        });
    }

    private void showTipDialogOnUIThread(Context context, MsgItem item) {

        // Any tip already open is closed first, so at most one tip dialog is held in the field.
        hideTipDialogOnUIThread();


        mTipDialog = new CustomDialog(context);
        // Not cancelable, so only the confirm button closes it. Like the red package dialog it
        // needs its owner activity, or dialogDismissSafe cannot close it.
        mTipDialog.setCancelable(false);
        if (context instanceof Activity) {
            mTipDialog.setOwnerActivity((Activity) context);
        }
        mTipDialog.show();
        mTipDialog.setTitle(null, LanguageManager.getLangKey("137705"));
        mTipDialog.setLeftButton(false);
        // The confirm button only closes the tip; it starts no red-package action.
        mTipDialog.setRightButton(LanguageManager.getLangKey("confirm"), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideTipDialogOnUIThread();

            }
        });

    }

    private void hideTipDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                hideTipDialogOnUIThread();
            }
        });
    }

    private void hideTipDialogOnUIThread() {

        dialogDismissSafe(mTipDialog);
        mTipDialog = null;
    }


    /**
     * Dismisses only when the dialog has an owner activity that is still alive. On API 17 and
     * later the activity must not be destroyed; on older versions it must not be finishing. Any
     * exception thrown while dismissing is swallowed.
     */
    private void dialogDismissSafe(Dialog dialog) {
        if (dialog == null) {
            return;
        }

        try {
            Activity activity = dialog.getOwnerActivity();
            if (activity != null) {
                if (Build.VERSION.SDK_INT >= 17) {
                    if (!activity.isDestroyed()) {
                        dialog.dismiss();
                    }
                } else {
                    if (!activity.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {

        }
    }



}
