/*
 * Shares text, an image or both to Weibo through the Weibo SDK, and starts an SSO login when no
 * usable saved token exists. sendMessage either passes the content to the share module or starts a
 * worker thread running sendMessageInner. That method saves the content in static fields and
 * checks for a stored token. Without one, it posts login to the UI thread and sets sendMessageFlag
 * so reSendMessage can replay the content later. With a token, wrapRequest builds the request and
 * sendRequest sends it, and onResponse turns the SDK's result code into native notifications. All
 * state is static and shared, and init must run first because every path uses mContext.
 */
package com.mellaren.of.weibo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.mellaren.of.share.ShareContent;
import com.mellaren.of.share.ShareManager;
import com.mellaren.of.share.WeiBoShare;
import com.dalrolio.chatservice.controller.JniController;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.utils.LogUtil;

import org.dalvaria.IF.IF;
import org.dalvaria.stac.empire.sns.FBUtil;

public class WBUtil {
    /**
     * Built only by initStatusAPI from a valid saved token; once non-null, later initStatusAPI
     * calls skip reading storage again.
     */
    private static StatusesAPI mStatusesAPI;
    private static String TAG="COK_WBUtil";

    /**
     * Set by init; login casts it to Activity, so it must be an Activity when a login can start.
     */
    public static Context mContext;
    /** 微博授权信息（AppKey、回调地址、权限） */
    public static AuthInfo mAuthInfo;
    /** 微博授权回调接口 */
    public static WBListener.AuthListener mAuthListener;
    /** 微博授权得到的 AccessToken */
    public static Oauth2AccessToken mAccessToken;
    /** SSO 授权认证实例。 */
    public static SsoHandler mSsoHandler;

    /**
     * True while a send waits for a login that sendMessageInner started; init, reSendMessage and a
     * send that finds a token all clear it.
     */
    public static boolean sendMessageFlag = false;

    public static void init(Context activity) {
        mContext = activity;
        LogUtil.sIsLogEnable = true;
        sendMessageFlag = false;
    }

    public static void login() {
        Log.d("weibo","weibo login");
        // The scope argument is one comma-separated string built by concatenating the permission
        // names.
        mAuthInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email," + "direct_messages_read," + "direct_messages_write," + "friendships_groups_read," +
                        "friendships_groups_write," + "statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write");

        mAuthListener = new WBListener.AuthListener();

        // A ClassCastException is thrown here if init received a Context that is not an Activity.
        mSsoHandler = new SsoHandler((Activity) mContext, mAuthInfo);
        mSsoHandler.authorize(mAuthListener);
    }

    public static void logout() {
        AccessTokenKeeper.clear(mContext);
    }

    /**
     * If the saved token is missing or its session is invalid, mAccessToken ends up null and
     * mStatusesAPI stays null, so the next call reads storage again.
     */
    public static void initStatusAPI(){
        if (mStatusesAPI == null) {
            // 读取上次已保存的 AccessToken，无效时置空
            mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
            if(mAccessToken == null)
            {
                return;
            }
            if (mAccessToken.isSessionValid()) {
                mStatusesAPI = new StatusesAPI(mContext, "YOUR_WEIBO_APP_KEY", mAccessToken);
            } else {
                mAccessToken = null;
                Log.d("weibo","mAccessToken inValid");
            }
        }
    }

    /**
     * The last content and icon given to sendMessageInner, kept so reSendMessage can retry after
     * login.
     */
    public static String sendMessage ;
    public static String sendMessageIconURL ;
    /**
     * Retries with allowLogin true, so if there is still no token another login is posted and the
     * flag is set again.
     */
    public static void reSendMessage()
    {
        sendMessageFlag = false;
        sendMessage(sendMessage,sendMessageIconURL,true);
    }
    /**
     * Returns null for empty content; the transaction id is the current time in milliseconds.
     */
    private static BaseRequest wrapTextRequest(String content){
        if (!TextUtils.isEmpty(content)) {
            TextObject textObject = new TextObject();
            textObject.text = content;
            // 初始化从第三方到微博的消息请求
            WeiboMessage weiboMessage = new WeiboMessage();
            weiboMessage.mediaObject = textObject;
            // 用 transaction 唯一标识一个请求
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
            return request;
        }else{
            Log.e(TAG, "wrap text request failed!");
        }
        return null;
    }

    /**
     * futureTarget.get() blocks until Glide has loaded the image, so this must run off the main
     * thread; sendMessage provides a worker thread. An empty URL returns null without logging. A
     * failed or interrupted load is logged and also returns null.
     */
    private static BaseRequest wrapImageRequest(String iconURL){
        try {
            if (!TextUtils.isEmpty(iconURL)) {
                ImageObject imageObject = new ImageObject();

                // fitCenter with into(1000, 1000) scales the bitmap to fit inside 1000x1000 while
                // keeping its aspect ratio.
                final FutureTarget<Bitmap> futureTarget =Glide.with(mContext).asBitmap().apply(new RequestOptions()
                        .fitCenter())
                        .load(iconURL)
                        .into(1000, 1000);

                Bitmap bitmap = futureTarget.get();
                imageObject.setImageObject(bitmap);
                Glide.with(mContext).clear(futureTarget);
                WeiboMessage weiboMessage = new WeiboMessage();
                weiboMessage.mediaObject = imageObject;
                // 用 transaction 唯一标识一个请求
                SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.message = weiboMessage;
                return request;
            }
        }catch (Exception e){
            Log.e(TAG, "wrap image request failed!" ,e);
        }
        return null;
    }

    /**
     * Needs both values non-empty; wrapRequest only calls it in that case. The bitmap is loaded
     * the same blocking way as in wrapImageRequest.
     */
    private static BaseRequest wrapMultiRequest(String content,String iconURL){
        try {
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(iconURL)) {
                // 初始化从第三方到微博的消息请求
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                TextObject textObject = new TextObject();
                textObject.text = content;
                weiboMessage.textObject = textObject;

                ImageObject imageObject = new ImageObject();

                final FutureTarget<Bitmap> futureTarget =Glide.with(mContext).asBitmap().apply(new RequestOptions()
                        .fitCenter())
                        .load(iconURL)
                        .into(1000, 1000);

                Bitmap bitmap = futureTarget.get();
                imageObject.setImageObject(bitmap);
                Glide.with(mContext).clear(futureTarget);

                weiboMessage.imageObject = imageObject;

                // 用 transaction 唯一标识一个请求
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;
                return request;
            }
        }catch (Exception e){
            Log.e(TAG, "wrap multi request failed!" ,e);
        }
        return null;
    }

    /**
     * Empty content gives an image request, text without an icon gives a text request, and both
     * give a multi request. For example, ("", "") reaches wrapImageRequest, which returns null, so
     * nothing is sent.
     */
    private static BaseRequest wrapRequest(String content ,final String iconURL){
        BaseRequest request = null;
        if(TextUtils.isEmpty(content)) {
            request = wrapImageRequest(iconURL);
        }else if(TextUtils.isEmpty(iconURL)){
            request = wrapTextRequest(content);
        }else{
            request = wrapMultiRequest(content,iconURL);
        }
        return request;
    }

    /**
     * Runs on the worker thread started by sendMessage, and each return before sendRequest drops
     * the send without notifying anyone.
     */
    private static void sendMessageInner(final String content ,final String iconURL,boolean allowLogin){

        Log.d(TAG, "send weibo message:" + content +", icon:"  + iconURL+", allowlogin:" + allowLogin);

        initStatusAPI();

        // Saved before the token checks so a login started below can be followed by reSendMessage
        // with the same content.
        sendMessage = content;
        sendMessageIconURL = iconURL;

        if(mAccessToken == null){
            Log.d(TAG, "AccessToken is null");
            if(allowLogin) {
                IF.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        login();
                    }
                });
                sendMessageFlag = true;
            }
            return;
        }
        Log.d(TAG, "has login.");

        // Reached only when a token exists, so any pending resend is no longer needed.
        sendMessageFlag = false;

        // With no API object from the share module, the method returns silently.
        if(ShareManager.getWeiBoShare().getApi() == null)
        {
            return;
        }

        // Storage is read a second time here, so an empty token string still leads to the login
        // path even when mAccessToken is non-null.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(IF.getInstance().getApplicationContext());
        String token = accessToken == null ? null: accessToken.getToken();
        if(TextUtils.isEmpty(token)){
            Log.d(TAG, "Token is null");
            if(allowLogin) {
                IF.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        login();
                    }
                });
                sendMessageFlag = true;
            }
            return;
        }

        BaseRequest request = wrapRequest(content,iconURL);
        if(request == null){
            Log.d(TAG, "wrap request is null!");
            return;
        }
        ShareManager.getWeiBoShare().getApi().sendRequest(IF.getInstance(), request, mAuthInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException exception) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                // Any token the SDK returns during sending is parsed and saved, replacing the
                // stored one.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(IF.getInstance().getApplicationContext(), newToken);
                Log.d(TAG, "weibo onAuthorizeComplete token");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * A new thread starts on each call, so overlapping sends can run at once and overwrite
     * sendMessage and sendMessageIconURL.
     */
    public static void sendMessage(final String content ,final String iconURL,boolean allowLogin){

        // When the share module is enabled, it takes the message (the text as content, the icon as
        // image) and none of the login or token handling below is used.
        if(WeiBoShare.isEnable()){
            ShareManager.getWeiBoShare().share(new ShareContent(ShareManager.SHARE_WEIBO, null, content, null, iconURL));
            return ;
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                sendMessageInner(content ,iconURL,allowLogin);
            }
        });
        thread.start();
    }

    /**
     * ERR_OK and ERR_FAIL notify on the UI thread, ERR_CANCEL notifies on the calling thread, and
     * other codes are ignored. Only success also calls FBUtil.nativeFbDialogResult.
     */
    public static void onResponse(final BaseResponse baseResp) {
        Log.d("weibo","weibo baseResp.errCode="+baseResp.errCode);
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                IF.getInstance().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        FBUtil.nativeFbDialogResult(FBUtil.REQUEST_SUCESS);
                        JniController.getInstance().excuteJNIVoidMethod("notifyShareResult", new Object[]{IF.REQUEST_SUCESS,IF.TYPE_WEIBO});
                    }
                });
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                JniController.getInstance().excuteJNIVoidMethod("notifyShareResult", new Object[]{IF.REQUEST_CANCEL,IF.TYPE_WEIBO});
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                IF.getInstance().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        JniController.getInstance().excuteJNIVoidMethod("notifyShareResult", new Object[]{IF.REQUEST_ERROR,IF.TYPE_WEIBO});
                    }
                });
                break;
            default:
                break;
        }
    }
}
