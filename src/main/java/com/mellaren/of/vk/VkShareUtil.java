/*
 * Shares a ShareContent to VK through the VK SDK share dialog and reports a result code. shareVK
 * checks the feature switch, SDK presence and activity, stores the share, sets sFlag and wakes the
 * session; when logged out it starts login, whose result comes back through onActivityResult. Once
 * logged in, shareVKInner runs on ShareManager.sExecutor, building the dialog's text, optional
 * Glide-loaded image and link before showing it. onShareResult reports 1 on completion, 3 on
 * cancel and 2 on any error, to the content's listener or else to native code. init must run first
 * and destroy clears the stored state.
 */
package com.mellaren.of.vk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellaren.of.share.ShareContent;
import com.mellaren.of.share.ShareManager;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.controller.SwitchUtils;
import com.dalrolio.chatservice.util.LogUtil;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

import org.apache.commons.lang.StringUtils;
import org.cocos2dx.ext.Native;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VK 分享
 */

public class VkShareUtil {
    private static final String TAG = "VkShareUtil";

    /**
     * Set by init and cleared by destroy; shareVK reports 2 while it is null or finishing.
     */
    private static Activity sActivity;
    /**
     * Permissions requested when login is started from shareVK.
     */
    private static final String[] sMyScope = new String[]{VKScope.FRIENDS, VKScope.WALL, VKScope.PHOTOS, VKScope.NOHTTPS, VKScope.MESSAGES, VKScope.DOCS};

    /**
     * Marks a share waiting on login. It is set before wakeUpSession, read when a login result
     * arrives, and cleared when shareVKInner starts or the login fails. Logins not started by a
     * share therefore open no dialog. It is volatile because shareVKInner runs on the executor
     * thread.
     */
    private static volatile boolean sFlag = false;
    /**
     * Holds one pending share only; a second shareVK call before login finishes replaces it, and
     * the login result then shares the newer one.
     */
    private static ShareContent sCurrentShare;

    /**
     * Only logs token changes; started in init.
     */
    private static final VKAccessTokenTracker sVkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(@Nullable VKAccessToken oldToken, @Nullable VKAccessToken newToken) {
            LogUtil.printVariablesWithFuctionName(Log.DEBUG,TAG,"onVKAccessTokenChanged");
        } //nothing to do here
    };

    /**
     * Returns silently when the switch disables VK or the SDK class is absent, and exceptions are
     * swallowed, so sActivity can stay null and later shares report 2.
     */
    public static void init(final Activity act) {
        LogUtil.printVariablesWithFuctionName(Log.DEBUG,TAG,"init");
        if(!checkSupport()){
            return;
        }

        try {
            sVkAccessTokenTracker.startTracking();
            VKSdk.initialize(act.getApplicationContext());

            sActivity = act;
        } catch (Exception e) {

        }
    }

    public static void destroy() {
        LogUtil.printVariablesWithFuctionName(Log.DEBUG,TAG,"destroy");
        sCurrentShare = null;
        sActivity = null;
    }

    public static void shareVK(final String title, final String url, final String content) {
        // Type 5 is also the fallback type in onShareResult.
        shareVK(new ShareContent(5, title, content, url));
    }

    public static void shareVK(final ShareContent params) {
        // For a null params, onShareResult throws internally and only logs, so no result is
        // reported anywhere.
        if (params == null || !checkSupport()) {
            onShareResult(params, 2);
            return;
        }

        if (sActivity == null || sActivity.isFinishing()) {
            onShareResult(params, 2);
            return;
        }

        sCurrentShare = params;
        sFlag = true;
         // LoggedOut starts login and the share continues from onActivityResult; Pending and
         // Unknown do nothing, leaving sFlag set for the next login result.
         VKSdk.wakeUpSession(sActivity, new VKCallback<VKSdk.LoginState>() {
            @Override
            public void onResult(VKSdk.LoginState res) {
                switch (res) {
                    case LoggedOut:
                        if (sActivity != null && !sActivity.isFinishing()) {
                            VKSdk.login(sActivity, sMyScope);
                        }
                        break;
                    case LoggedIn:
                        // Uses sCurrentShare rather than params, which differ only if another
                        // shareVK call replaced the pending share.
                        shareVK(sActivity, sCurrentShare);
                        break;
                    case Pending:

                        break;
                    case Unknown:

                        break;
                }
            }

            @Override
            public void onError(VKError error) {
                LogUtil.printVariablesWithFuctionName(Log.DEBUG,TAG,"wakeUpSession onError",error);
                onShareResult(params, 2);
            }
        });

    }

    /**
     * Returns whatever VKSdk.onActivityResult returns, so the caller can tell whether the SDK
     * handled this result; false when VK is unsupported.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.printVariablesWithFuctionName(Log.DEBUG,TAG,"onActivityResult");
        if(!checkSupport()){
            return false;
        }

        return VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // 用户同意登录
                LogUtil.printVariablesWithFuctionName(Log.DEBUG,TAG,"onResult:" + sFlag);
                // Every successful login is reported to native code, whether or not a share
                // started it.
                notifyVKResult(res);
                if (sFlag) {
                    shareVK(sActivity, sCurrentShare);
                }
            }

            @Override
            public void onError(VKError error) {
                LogUtil.printVariablesWithFuctionName(Log.DEBUG,TAG,"onActivityResult onError", error);
                // Errors from logins not started by a share are ignored and report nothing.
                if (!sFlag) {
                    return;
                }
                sFlag = false;
                // 用户取消
                if (error != null && error.errorCode == VKError.VK_CANCELED) {
                    onShareResult(sCurrentShare, 3);
                } else {
                    onShareResult(sCurrentShare, 2);
                }
            }
        });
    }

    /**
     * Posts a JSON login notice to native code; res.userId fills both userName and userId.
     */
    private static void notifyVKResult(VKAccessToken res) {
        /*
         * userName - 第三方账号userId
         * platform - "vk"
         * userId - 第三方账号userId
         * accessToken - OAuth 认证后的訪问凭证
         * msgId - "login_sucess_other"
         */
        LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "notifyVKResult");
        try {
            JSONObject jb = new JSONObject();
            jb.put("msgId", "login_sucess_other");
            jb.put("userName", res.userId);
            jb.put("platform", "vk");
            jb.put("userId", res.userId);
            jb.put("accessToken", res.accessToken);
            Native.postNotification("onResponsed3rdPlatform", jb.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private static void shareVK(final Activity activity, final ShareContent params) {
        // Runs off the calling thread because the Glide get() below blocks until the image is
        // loaded.
        ShareManager.sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                shareVKInner(activity, params);
            }
        });
    }

    private static void shareVKInner(final Activity activity, final ShareContent params) {
        try {
            // Cleared before validation so a later login result does not reopen the dialog for
            // this share.
            sFlag = false;
            if (params == null || params.isEmpty()) {
                LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "Share Entry is null!");
                onShareResult(params, 2);
                return;
            }

            if (activity == null || activity.isFinishing()) {
                onShareResult(params, 2);
                return;
            }

            LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, params.toString());
            VKShareDialog dialog = new VKShareDialog();

            // The title is preferred as post text; the content is used only when there is no
            // title.
            if (params.hasTitle()) {
                dialog.setText(params.getTitle());
            } else if (params.hasContent()) {
                dialog.setText(params.getContent());
            }

            // 如果是SDK支持的图片类型[png和jpg]，进行图片上传
            if (params.hasImage()) {
                // The suffix check only decides whether an image is attached; the upload itself
                // always uses pngImage() parameters, even for a jpg URL.
                VKImageParameters vkImageParam = getImageParameters(params.getImage());
                if (vkImageParam != null) {
                    // Loads the image fit-centered within 1000x1000 and blocks until it arrives; a
                    // load failure throws and is reported as 2.
                    Bitmap bitmap = Glide.with(activity.getApplicationContext())
                            .asBitmap()
                            .apply(new RequestOptions()
                                    .fitCenter())
                            .load(params.getImage())
                            .into(1000, 1000)
                            .get();
                    dialog.setAttachmentImages(new VKUploadImage[]{new VKUploadImage(bitmap, VKImageParameters.pngImage())});
                } else {
                    LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "VKShare not support imageUrl:" + params.getImage());
                }
            }


            // The link carries the title when there is one, otherwise an empty label.
            if (params.hasUrl()) {
                if (params.hasTitle()) {
                    dialog.setAttachmentLink(params.getTitle(), params.getUrl());
                } else {
                    dialog.setAttachmentLink("", params.getUrl());
                }
            }

            dialog.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                @Override
                public void onVkShareComplete(int postId) {
                    LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "onVkShareComplete postId:" + postId);
                    onShareResult(params, 1);
                }

                @Override
                public void onVkShareCancel() {
                    LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "onVkShareCancel");
                    onShareResult(params, 3);
                }
            }).show(activity.getFragmentManager(), "VK_SHARE_DIALOG");
        } catch (Exception e) {
            // Any exception, including a failed image load or dialog show, is reported as error
            // code 2.
            onShareResult(params, 2);
            LogUtil.printException(e);
        }
    }

    /**
     * A listener on the content takes the result; otherwise the result and share type go to native
     * notifyShareResult. Exceptions are only logged.
     */
    private static void onShareResult(ShareContent params, int result) {
        try {
            if (params == null) {
                throw new IllegalArgumentException("Share params is null!!!");
            }

            if (params != null && params.hasListener()) {
                params.getListener().onShareResult(params.getType(), result);
            } else {
                int type = params == null ? 5 : params.getType();
                JniController.getInstance().excuteJNIVoidMethod("notifyShareResult", new Object[] {result, type});
            }
        } catch (Exception e) {
            Log.e(TAG, "onShareResult", e);
        }
    }

    /**
     * 根据后缀名设置图片参数
     */
    private static VKImageParameters getImageParameters(String url) {
        // Null or empty URLs give no parameters.
        if (!StringUtils.isNotEmpty(url)) {
            return null;
        }

        int len = url.length();
        // Needs a dot that is not the last character: "a/b.png" has its dot at 3 of length 7, so
        // the suffix is "png"; "a/b." puts the dot at 3 == 7-1... in a length-4 string at 3 ==
        // 4-1, so it returns null. A URL like "x.jpg?s=1" yields suffix "jpg?s=1" and also returns
        // null.
        if (len <= 0 || url.lastIndexOf(".") < 0 || url.lastIndexOf(".") >= len - 1) {
            return null;
        }

        String suffix = url.substring(url.lastIndexOf(".") + 1);
        if ("jpg".equalsIgnoreCase(suffix)) {
            // JPEG parameters at quality 0.75.
            return VKImageParameters.jpgImage(0.75f);
        } else if ("png".equalsIgnoreCase(suffix)) {
            return VKImageParameters.pngImage();
        } else {
            return null;
        }
    }

    /**
     * The disable switch is checked first, so true requires the switch off and the SDK class
     * present.
     */
    private static boolean checkSupport(){
        if(SwitchUtils.vkShareDisEnable){
            LogUtil.printVariablesWithFuctionName(Log.DEBUG,TAG,"VK Share disable.");
        }else if(isSupport()){
            return true;
        }else{
            LogUtil.printVariablesWithFuctionName(Log.DEBUG,TAG,"VK SDK not support.");
        }
        return false;
    }

    private static boolean isSupport(){
        try {
            // Checks that the VK SDK is on the classpath; if not, the exception is logged and
            // false returned.
            Class.forName("com.vk.sdk.VKSdk");
            return true;
        } catch (Exception e) {
            LogUtil.printException(e);
            return false;
        }
    }
}
