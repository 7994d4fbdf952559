/*
 * Handles Weibo login, logout and token checks. Depending on WeiBoShare.isEnable(), it uses its
 * own SSO handler or delegates to WBUtil. init stores the activity and auth info and initializes
 * WBUtil, so it must run before anything else. Logins started here report through AuthListener,
 * which parses the returned bundle, saves a valid token, posts a login notification to native code
 * and tells an optional WeiBoCallback. A token counts as valid only when the SDK session check
 * passes and its expiry time is still in the future.
 */
package com.mellaren.of.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mellaren.of.share.WeiBoShare;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.cocos2dx.ext.Native;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiBoSdk {
    private static final String TAG = "WeiBoSdk";
    private static Activity sActivity;
    /** 微博授权信息（AppKey、回调地址、权限） */
    private static AuthInfo sAuth;
    /** SSO 授权实例，提供登录等功能  */
    private static SsoHandler sSsoHandler;


    public static void init(Activity activity) {
        sActivity = activity;
        sAuth = new AuthInfo(sActivity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        WBUtil.init(activity);
    }

    /**
     * Returns the handler for the active login path, this class's when sharing is enabled and
     * WBUtil's otherwise; either may be null before a login has started.
     */
    public static SsoHandler getHandler(){
        if (WeiBoShare.isEnable()){
            return sSsoHandler;
        }
       return WBUtil.mSsoHandler;
    }

    public static AuthInfo getAuth(){
        return sAuth;
    }

    public static void login() {
        Log.d(TAG, "WeiBo login ....");
        if (WeiBoShare.isEnable()){
            login(new AuthListener());
        }
        else{
            WBUtil.login();
        }

    }

    /**
     * Each call creates a new SsoHandler, replacing the one getHandler returns.
     */
    private static void login(AuthListener listener) {
        Log.d(TAG, "WeiBo login has listener ....");
        sSsoHandler = new SsoHandler(sActivity, sAuth);
        sSsoHandler.authorize(listener);
    }

    public static void logout() {
        Log.d(TAG, "WeiBo logout ....");
        if (WeiBoShare.isEnable()){
            AccessTokenKeeper.clear(sActivity);
        }
        else
        {
            WBUtil.logout();
        }
    }

    /**
     * A null callback does nothing. If already logged in, onComplete runs at once; otherwise the
     * result arrives later through AuthListener. This path always uses this class's own login,
     * whatever isEnable returns.
     */
    public static void wakupSession(WeiBoCallback callback) {

        if (callback == null) {
            return;
        }

        if (isLogin()) {
            callback.onComplete();
            return;
        } else {
            login(new AuthListener(callback));
        }
    }

    public static AuthListener getListener(WeiBoCallback callback)
    {
        return new AuthListener(callback);
    }

    /**
     * Returns null when no valid token is stored.
     */
    public static String getToken() {
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(sActivity);
        if (isTokenValid(token)) {
            return token.getToken();
        }
        return null;
    }

    private static boolean isLogin() {
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(sActivity);
        return isTokenValid(token);
    }

    /**
     * Requires expiry strictly after now: a token expiring at 5000 ms checked at 5000 ms gives 0
     * and is invalid.
     */
    private static boolean isTokenValid(Oauth2AccessToken token) {
        if (token == null || !token.isSessionValid()) {
            return false;
        }
        long time = System.currentTimeMillis();
        Log.d(TAG, "time:" + time + ", expiresTime:" + token.getExpiresTime());
        if (token.getExpiresTime() - time > 0) {
            return true;
        }
        return false;
    }

    /**
     * The JSON carries msgId, userName, platform, userId and accessToken; org.json's put removes
     * the key for a null value, so a bundle without userName leaves that key out.
     */
    private static void notifyWeiBoResult(Bundle raw,Oauth2AccessToken token) {
        Log.d(TAG, "notifyWeiBoResult");

        try {
            JSONObject json = new JSONObject();
            json.put("msgId", "login_sucess_weibo");
            json.put("userName", raw.getString("userName"));
            json.put("platform", "weibo");
            json.put("userId", token.getUid());
            json.put("accessToken", token.getToken());
            Native.postNotification("onResponsed3rdPlatform", json.toString());
        }catch (JSONException e){
            Log.e(TAG, "onLoginComplete",e);
        }
    }

    public interface WeiBoCallback {

        void onComplete();

        void onError();

    }

    /**
     * Used only by logins started in this class; the no-arg form has no callback, so it only saves
     * the token and notifies native code.
     */
    public static class AuthListener implements WeiboAuthListener {
        private WeiBoCallback callback;

        public AuthListener(){

        }
        public AuthListener(WeiBoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(Bundle values) {
            Log.d(TAG, "onLoginComplete");
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
            if (isTokenValid(token)) {
                Log.d(TAG, "onLoginComplete uid: " + token.getUid());
                AccessTokenKeeper.writeAccessToken(sActivity, token);
                notifyWeiBoResult(values,token);
                if (callback != null) {
                    callback.onComplete();
                }
            } else {
                // When the token is invalid, the bundle's "code" value is shown in a toast before
                // the error is reported.
                String code = values.getString("code");
                Toast.makeText(sActivity, code, Toast.LENGTH_LONG).show();
                if (callback != null) {
                    callback.onError();
                }
            }
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "onCancel");
            if (callback != null) {
                callback.onError();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(sActivity, "WeiBo exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            if (callback != null) {
                callback.onError();
            }
        }
    }
}
