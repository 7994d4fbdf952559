// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk; not served by a registry): the members the app calls.
// Sign-in through the Weibo app: without it on the device the listener hears "not installed";
// with it, Weibo's authorization screen opens for a result that the activity hands back to
// authorizeCallBack (an answer with access_token, or an error, or a cancel).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        if (!WeiboShareSDK.isInstalled(activity)) {
            listener.onWeiboException(new WeiboException("Weibo is not installed"));
            return;
        }
        Intent intent = new Intent().setComponent(new ComponentName(WeiboShareSDK.WEIBO_PACKAGE,
                WeiboShareSDK.WEIBO_PACKAGE + ".SSOActivity"))
                .putExtra("appKey", authInfo.getAppKey())
                .putExtra("redirectUri", authInfo.getRedirectUrl())
                .putExtra("scope", authInfo.getScope())
                .putExtra("packagename", activity.getPackageName());
        activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        WeiboAuthListener current = listener;
        listener = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            current.onCancel();
        } else if (data.hasExtra("error")) {
            current.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else {
            current.onComplete(data.getExtras());
        }
    }
}
