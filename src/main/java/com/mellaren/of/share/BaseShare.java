package com.mellaren.of.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.model.LanguageManager;

/**
 * The common part of the platform sharers: the game activity they share from (set by init), the
 * "not supported" dialog, and the result, which goes to the content's listener or, without one, to
 * the game's notifyShareResult(result, type).
 */
public abstract class BaseShare implements IShare {
    private static final String TAG = "BaseShare";

    protected Activity mActivity;

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void destroy() {
        mActivity = null;
    }

    /** Runs the platform's share on the calling thread; an exception there is a failure (2). */
    @Override
    public void share(ShareContent content) {
        try {
            shareInner(content);
        } catch (Exception e) {
            Log.e(TAG, "share", e);
            notifyShareResult(content, ShareManager.SHARE_FAILED);
        }
    }

    protected abstract void shareInner(ShareContent content);

    protected void handlerNotSupport(ShareContent content) {
        notifyShareResult(content, ShareManager.SHARE_FAILED);
    }

    protected boolean isSupport() {
        return true;
    }

    /** The platform's type code, used for a result that has no content. */
    protected abstract int getDefaultType();

    protected void showUnSupportDialog(final String langKey) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(mActivity).setMessage(LanguageManager.getLangByKey(langKey))
                        .setPositiveButton(LanguageManager.getLangByKey("confirm"), null).show();
            }
        });
    }

    protected void notifyShareResult(ShareContent content, int result) {
        Log.d(TAG, "notifyShareResult result:" + result + ", content:" + content);
        if (content != null && content.hasListener()) {
            content.getListener().onShareResult(content.getType(), result);
        } else {
            int type = content == null ? getDefaultType() : content.getType();
            JniController.getInstance().excuteJNIVoidMethod("notifyShareResult", new Object[] {result, type});
        }
    }

    protected boolean checkShareContent(ShareContent content) {
        return content != null && !content.isEmpty();
    }

    protected void runOnUiThread(Runnable runnable) {
        Activity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    protected void checkActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            throw new IllegalArgumentException("Activity is null or finish!!!");
        }
    }

    protected boolean isHttp(String url) {
        return url != null && (url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8));
    }
}
