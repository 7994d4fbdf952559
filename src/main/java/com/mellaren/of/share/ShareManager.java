/*
 * Registry for the share channels and handler for incoming deep links. A static block creates one
 * BaseShare per channel key in sCache. init hands the activity to each channel and then parses the
 * launch intent, and create picks the cached channel for a ShareContent's type. Activity results,
 * new intents and Weibo responses are forwarded to the channel objects and SDK helpers. Two
 * deep-link parsers accept only VIEW intents in the BROWSABLE category with the cok scheme. An
 * invitation link passes its code and platform to native code, gated on switches, and a
 * clashofkings link passes the whole URI string.
 */
package com.mellaren.of.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.mellaren.of.twitter.TwitterSdk;
import com.mellaren.of.vk.VkShareUtil;
import com.mellaren.of.weibo.WeiBoSdk;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ShareManager {

    private static final String TAG = "ShareManager";

    private static final String SCHEME_COK = "cok";
    private static final String AUTHORITY_INVITATION = "invitation";
    private static final String INVITATION_CODE = "code";
    private static final String INVITATION_PLATFORM = "pf";
    /**
     * Keys into sCache; the typed getters and create look channels up by these strings.
     */
    private static final String FACEBOOK = "faceBook";
    private static final String WECHAT = "wechat";
    private static final String WEIBO = "weibo";
    private static final String TWITTER = "twitter";
    private static final String VK = "vk";

    private static final String AUTHORITY_CLASHOFKINGS = "clashofkings";

    /**
     * Result codes that channels pass to notifyShareResult for the share listener.
     */
    public static final int SHARE_SUCCESS = 1;
    public static final int SHARE_FAILED = 2;
    public static final int SHARE_CANCEL = 3;
    /**
     * Type values read from ShareContent.getType. create maps SHARE_MESSAGER to the Facebook
     * channel and both WeChat types to the WeChat channel.
     */
    public static final int SHARE_FACEBOOK = 1;
    public static final int SHARE_WECHAT = 2;
    public static final int SHARE_WEIBO = 3;
    public static final int SHARE_WECHAT_MOMEENT = 4;
    public static final int SHARE_VK = 5;
    public static final int SHARE_TWITTER = 6;
    public static final int SHARE_MESSAGER = 7;

    /**
     * A single background thread named "Share Thread" that runs tasks one at a time, in the order
     * they are submitted. TwitterShare uses it to prepare a share away from the login callback.
     */
    public static final Executor sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "Share Thread");
        }
    });

    /**
     * Filled once in the static block. The typed getters cast by key, so each key must stay mapped
     * to its matching class or the cast throws.
     */
    private static final HashMap<String, BaseShare> sCache = new HashMap<>();

    static {
        sCache.put(FACEBOOK, new FacebookShare());
        sCache.put(WECHAT, new WeChatShare());
        sCache.put(WEIBO, new WeiBoShare());
        sCache.put(VK, new VKShare());
        sCache.put(TWITTER, new TwitterShare());
    }

    public static void init(Activity activity) {
        Log.d(TAG, "init");

        // HashMap iteration order is unspecified, so no channel's init may depend on another
        // channel having run first. An exception from one channel is logged, and the loop moves on
        // to the next channel.
        for (Map.Entry<String, BaseShare> entry : sCache.entrySet()) {
            try {
                if (null != entry && !TextUtils.isEmpty(entry.getKey())) {
                    entry.getValue().init(activity);
                } else {
                    return;
                }
            } catch (Throwable e) {
                Log.e(TAG, entry.getKey() + " init", e);
            }
        }

        // The launch intent goes to both deep-link parsers; each one tests its own authority
        // substring.
        handlerIntent(activity.getIntent());
        openWACHandlerIntent(activity.getIntent());
    }

    public static void destroy() {
        Log.d(TAG, "destroy");

        for (Map.Entry<String, BaseShare> entry : sCache.entrySet()) {
            try {
                if (null != entry && !TextUtils.isEmpty(entry.getKey())) {
                    entry.getValue().destroy();
                } else {
                    break;
                }
            } catch (Throwable e) {
                Log.e(TAG, entry.getKey() + " destroy", e);
            }
        }
    }

    /**
     * These getters return null if the key is missing; methods below call straight into the
     * result, relying on the static block having filled the cache.
     */
    public static WeChatShare getWeChatShare() {
        return (WeChatShare) sCache.get(WECHAT);
    }

    public static WeiBoShare getWeiBoShare() {
        return (WeiBoShare) sCache.get(WEIBO);
    }

    public static TwitterShare getTwitterShare() {
        return (TwitterShare) sCache.get(TWITTER);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        try {
            // The activity must implement IWeiboHandler.Response because it is cast here. If the
            // cast fails, the exception also skips handlerIntent, which sits in the same try
            // block.
            getWeiBoShare().handleWeiboResponse(intent, (IWeiboHandler.Response) activity);

            handlerIntent(intent);
        } catch (Exception e) {
            Log.e(TAG, "onNewIntent", e);
        }
    }

    /**
     * Order matters. The Twitter share checks its own request code first. If it does not claim the
     * result, TwitterSdk and the VK helper see it next, and the Weibo auth handler goes last if
     * one is set. Only a claim by the Twitter share or VK returns true; an exception is logged and
     * gives false.
     */
    public static boolean handlerActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (getTwitterShare().onActivityResult(requestCode, resultCode, data)) {
                return true;
            }

            TwitterSdk.onActivityResult(requestCode, resultCode, data);

            if (VkShareUtil.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }

            if (null != WeiBoSdk.getHandler()) {
                WeiBoSdk.getHandler().authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Log.e(TAG, "handlerActivityResult", e);
        }

        return false;
    }

    public static void onResponse(BaseResponse resp) {
        try {
            getWeiBoShare().onResponse(resp);
        } catch (Exception e) {
            Log.e(TAG, "onResponse", e);
        }
    }

    /**
     * The callback is attached before the type is checked, so it is set even when no channel
     * matches. A null content or an unknown type gets a no-op IShare, whose share does nothing and
     * never invokes the callback.
     */
    public static IShare create(ShareContent content, IShare.ShareListener callback) {
        if (null != content) {
            content.setListener(callback);

            switch (content.getType()) {
                case SHARE_FACEBOOK:
                case SHARE_MESSAGER:
                    return sCache.get(FACEBOOK);
                case SHARE_WECHAT:
                case SHARE_WECHAT_MOMEENT:
                    return getWeChatShare();
                case SHARE_WEIBO:
                    return getWeiBoShare();
                case SHARE_VK:
                    return sCache.get(VK);
                case SHARE_TWITTER:
                    return getTwitterShare();
            }
        }

        return new IShare() {
            @Override
            public void share(ShareContent content) {

            }
        };
    }

    /**
     * Prefixes a random UUID by channel, e.g. SHARE_WEIBO gives "COK_WEIBO_<uuid>". Any type other
     * than the two WeChat types and Weibo gets "COK_<uuid>".
     */
    public static String buildTransactionId(int type) {
        switch (type) {
            case SHARE_WECHAT:
            case SHARE_WECHAT_MOMEENT:
                return "COK_WECHAT_" + UUID.randomUUID().toString();
            case SHARE_WEIBO:
                return "COK_WEIBO_" + UUID.randomUUID().toString();
        }
        return "COK_" + UUID.randomUUID().toString();
    }

    public static boolean isEnable() {
        return SwitchManager.isEnable("h5_native_share_android");
    }

    /**
     * Each check returns quietly, so an intent that does not match is ignored. The authority test
     * is a substring match, so any authority that contains "invitation" passes.
     */
    public static void handlerIntent(Intent intent) {
        try {
            if (null == intent) {
                return;
            }

            if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
                return;
            }

            if (null == intent.getCategories()) {
                return;
            }

            if (!intent.getCategories().contains(Intent.CATEGORY_BROWSABLE)) {
                return;
            }

            Uri uri = intent.getData();
            if (null == uri) {
                return;
            }

            String scheme = uri.getScheme();
            if (!SCHEME_COK.equals(scheme)) {
                return;
            }

            String authority = uri.getAuthority();
            if (TextUtils.isEmpty(authority)) {
                return;
            }

            if (!authority.contains(AUTHORITY_INVITATION)) {
                return;
            }

            final String code = uri.getQueryParameter(INVITATION_CODE);
            final String platform = uri.getQueryParameter(INVITATION_PLATFORM);

            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(platform)) {
                return;
            }

            Log.d(TAG, "code:" + code + ", platform:" + platform);

            // When switches are already loaded, the code is handed over at once. Otherwise it waits
            // for the switch load. Either way it goes through setInvitationCodeAndPlatform, which
            // requires the invitation_code_launch switch.
            if (SwitchManager.hasInit()) {
                setInvitationCodeAndPlatform(code, platform);
            } else {
                // code and platform are final locals so that the listener can capture them for its
                // later onAfter call.
                SwitchManager.addSingleListener(new SwitchManager.Listener() {
                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void onAfter() {
                        setInvitationCodeAndPlatform(code, platform);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "handlerIntent", e);
        }
    }

    /**
     * Applies the same gate as handlerIntent except the authority must contain "clashofkings". The
     * full URI string, query included, goes to native code without being parsed here.
     */
    public static void openWACHandlerIntent(Intent intent) {
        try {
            if (null == intent) {
                return;
            }

            if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
                return;
            }

            if (null == intent.getCategories()) {
                return;
            }

            if (!intent.getCategories().contains(Intent.CATEGORY_BROWSABLE)) {
                return;
            }

            Uri uri = intent.getData();
            if (null == uri) {
                return;
            }

            String scheme = uri.getScheme();
            if (!SCHEME_COK.equals(scheme)) {
                return;
            }

            String authority = uri.getAuthority();
            if (TextUtils.isEmpty(authority)) {
                return;
            }

            if (!authority.contains(AUTHORITY_CLASHOFKINGS)) {
                return;
            }

            Log.d(TAG, "setParamStrFromShareUrl...1+" + uri.toString());

            String params = uri.toString();

            ECGNativeJniAdapter.setParamStrFromShareUrl(params);
        } catch (Exception e) {
            Log.e(TAG, "openWACHandlerIntent", e);
        }
    }

    /**
     * Runs only once switches can be read. While invitation_code_launch is off, the code is logged
     * as skipped and not stored anywhere.
     */
    private static void setInvitationCodeAndPlatform(String code, String platform) {
        if (SwitchManager.isEnable("invitation_code_launch")) {
            ECGNativeJniAdapter.setInvitationCodeAndPlatform(code, platform);
        } else {
            Log.d(TAG, "invitation_code_launch switch is disable!");
        }
    }
}
