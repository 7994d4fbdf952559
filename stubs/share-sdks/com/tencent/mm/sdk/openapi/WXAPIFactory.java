// Stand-in for the WeChat SDK (legacy com.tencent.mm.sdk package). WeChat is an app on the device
// (package com.tencent.mm): without it nothing can be sent; with it, a request of a registered app
// opens WeChat's entry screen with the request as extras, and WeChat answers the app's
// <package>.wxapi.WXEntryActivity with a BaseResp.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp(String id) {
                registered = appId.equals(id);
                return registered;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!registered || !isWXAppInstalled() || req == null) {
                    return false;
                }
                Bundle extras = new Bundle();
                req.toBundle(extras);
                extras.putString("wx_app_id", appId);
                extras.putString("wx_caller_package", context.getPackageName());
                Intent intent = new Intent().setComponent(new ComponentName(WECHAT_PACKAGE,
                        WECHAT_PACKAGE + ".plugin.base.stub.WXEntryActivity")).putExtras(extras)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
