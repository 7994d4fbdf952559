/*
 * Turns a ShareContent with a URL into a Facebook link share, using MessageDialog for the
 * Messenger type and ShareDialog otherwise. Validation runs on the caller's thread and throws,
 * which BaseShare.share reports as a failure. Building and showing the dialog run on the UI
 * thread, where exceptions are caught and reported as failure. The outcome arrives through the
 * game activity's callback manager, registered for each share, and goes to notifyShareResult as
 * success, cancel or failure.
 */
package com.mellaren.of.share;

import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import org.dalvaria.IF.IF;

/**
 * Shares a link on Facebook (type 1: the share dialog, the web one without the Facebook app) or
 * Messenger (type 7: needs the Messenger app), quoting the title or else the content. The dialog's
 * result comes back through the game activity's Facebook callback manager.
 */
public class FacebookShare extends BaseShare {
    private static final String TAG = "FacebookShare";

    @Override
    protected void shareInner(final ShareContent content) {
        // Content with only a title or an image, and no URL, is rejected.
        if (!checkShareContent(content) || !content.hasUrl()) {
            throw new IllegalArgumentException("Facebook shares a link: " + content);
        }
        final ShareLinkContent link = new ShareLinkContent.Builder().setContentUrl(Uri.parse(content.getUrl()))
                .setQuote(content.hasTitle() ? content.getTitle() : content.getContent()).build();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This throws if the activity was released or is finishing; the catch below
                    // turns that into a failure.
                    checkActivity(mActivity);
                    FacebookDialogBase<com.facebook.share.model.ShareContent, Sharer.Result> dialog =
                            content.getType() == ShareManager.SHARE_MESSAGER ? new MessageDialog(mActivity) : new ShareDialog(mActivity);
                    // This assumes the game activity implements IF; any other activity throws
                    // ClassCastException, which the catch below reports as a failure.
                    CallbackManager callbackManager = ((IF) mActivity).getCallbackManager();
                    // A missing callback manager, or a dialog that cannot show this link (e.g.
                    // Messenger without its app), is reported as a failure.
                    if (callbackManager == null || !dialog.canShow(link)) {
                        handlerNotSupport(content);
                        return;
                    }
                    // The callback is registered before show, so the dialog's result has a
                    // receiver.
                    dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            notifyShareResult(content, ShareManager.SHARE_SUCCESS);
                        }

                        @Override
                        public void onCancel() {
                            notifyShareResult(content, ShareManager.SHARE_CANCEL);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.e(TAG, "share", error);
                            notifyShareResult(content, ShareManager.SHARE_FAILED);
                        }
                    });
                    dialog.show(link);
                } catch (Exception e) {
                    Log.e(TAG, "shareInner", e);
                    notifyShareResult(content, ShareManager.SHARE_FAILED);
                }
            }
        });
    }

    @Override
    protected int getDefaultType() {
        return ShareManager.SHARE_FACEBOOK;
    }
}
