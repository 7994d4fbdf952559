// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk; not served by a registry): the members the app calls.
// Weibo is an app on the device (package com.sina.weibo): without it nothing is sent; with it, a
// request of a registered app opens Weibo with the request as extras, and Weibo answers by
// starting the calling activity again with action ACTION_SDK_REQ_ACTIVITY and its result extras.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            private boolean registered;

            @Override
            public boolean registerApp() {
                registered = true;
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return isInstalled(context);
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || response == null || !intent.hasExtra("wb_err_code")) {
                    return false;
                }
                response.onResponse(new BaseResponse(intent.getExtras()));
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                return send(activity, request, null);
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                                       WeiboAuthListener listener) {
                return send(activity, request, token);
            }

            private boolean send(Activity activity, BaseRequest request, String token) {
                if (!registered || !isWeiboAppInstalled() || activity == null || request == null) {
                    return false;
                }
                Bundle extras = new Bundle();
                request.toBundle(extras);
                extras.putString("wb_app_key", appKey);
                extras.putString("wb_token", token);
                extras.putString("wb_caller_package", activity.getPackageName());
                activity.startActivity(new Intent().setComponent(new ComponentName(WEIBO_PACKAGE,
                        WEIBO_PACKAGE + ".composerinde.ComposerDispatchActivity")).putExtras(extras));
                return true;
            }
        };
    }
}
