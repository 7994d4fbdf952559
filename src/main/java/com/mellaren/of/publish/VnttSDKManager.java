/*
 * Wraps a game SDK so the game engine can start it and log in. init starts the SDK without a
 * callback. login starts the SDK first if it has not initialized yet, and logs in from the init
 * success callback. A successful login hands the member info to notifyGame, which builds a JSON
 * message and posts it to the native layer as the onResponsed3rdPlatform notification. The class
 * keeps no state of its own beyond constants, and every entry point catches and logs exceptions
 * instead of throwing them.
 */
package com.mellaren.of.publish;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.selvotix.sdk.GameSdkEntry;
import com.selvotix.sdk.config.GameConfig;
import com.selvotix.sdk.interf.OnSdkInitListener;
import com.selvotix.sdk.interf.OnSdkLoginListener;
import com.selvotix.sdk.mvp.model.MemberInfo;

import org.cocos2dx.ext.Native;
import org.json.JSONObject;

public class VnttSDKManager {

    private static final String TAG = "VnttSDKManager";

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Callback through which initSDK reports the init outcome; init passes null, so that path gets
     * no report.
     */
    public interface Listener {
        void onSDKInitSuccess();
        void onSDKInitFailed();
    }

    public static void init(Application application) {
        initSDK(application, null);
    }

    /**
     * The context's application context must be an Application, because the lazy-init branch casts
     * it; otherwise the ClassCastException is caught and logged and no login starts. When the SDK
     * is not ready yet, login runs only from the init success callback.
     */
    public static void login(Context context) {
        try {
            if (GameSdkEntry.hasInitialized()) {
                loginInner(context);
            } else {
                initSDK((Application) context.getApplicationContext(), new Listener() {
                    @Override
                    public void onSDKInitSuccess() {
                        loginInner(context);
                    }

                    @Override
                    public void onSDKInitFailed() {

                    }
                });
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "login err:", e);
        }
    }

    public static void logout() {
        try {
            // Logs whatever GameSdkEntry.logout returns; this class does not interpret that value.
            SDKLog.d(TAG, "logout result："+GameSdkEntry.logout());
        } catch (Exception e) {
            SDKLog.d(TAG, "logout err:", e);
        }
    }

    /**
     * Builds the config with debug and authorization off and portrait orientation. The SDK reports
     * the init result as a string code to onSdkInit. Only an exact match with the single success
     * code counts as success; every other code goes to the failure branch.
     */
    private static void initSDK(Application application, final Listener listener) {
        try {
            GameSdkEntry.init(application, new GameConfig.Builder()
                    .setAppKey(APP_KEY)
                    .setAppSecret(APP_SECRET)
                    .setDebug(false)
                    .authorizedEnabled(false)
                    .setOrientation("Portrait")
                    .build(), new OnSdkInitListener() {
                @Override
                public void onSdkInit(String code) {
                    // equals is called on the literal, so a null code does not throw and is
                    // treated as a failure.
                    if ("C502570000000".equals(code)) {
                        // 聚合SDK初始化成功
                        SDKLog.d(TAG, "onSdkInit: success >>>");

                        if (null != listener) {
                            listener.onSDKInitSuccess();
                        }
                    } else {
                        // 聚合SDK初始化失败
                        SDKLog.d(TAG, "onSdkInit: failure >>>");

                        if (null != listener) {
                            listener.onSDKInitFailed();
                        }
                    }
                }
            });
        } catch (Exception e) {
            SDKLog.e(TAG, "initSDK err:", e);
        }
    }

    /**
     * Only onSuccess reaches notifyGame; onFailure just logs, so the game engine receives no
     * message when login fails.
     */
    private static void loginInner(Context context) {
        try {
            GameSdkEntry.login(context, new OnSdkLoginListener() {
                @Override
                public void onSuccess(String s, MemberInfo memberInfo) {
                    SDKLog.d(TAG, "登录成功" + s);
                    notifyGame(memberInfo);
                }

                @Override
                public void onFailure(String s, String s1) {
                    SDKLog.d(TAG, "登录失败");
                }
            });
        } catch (Exception e) {
            SDKLog.d(TAG, "loginInner err:", e);
        }
    }

    private static void notifyGame(MemberInfo memberInfo) {
        try {
            // Without a member number there is no usable user id, so nothing is posted.
            if (null == memberInfo || TextUtils.isEmpty(memberInfo.getMemberNo())) {
                return;
            }

            JSONObject root = new JSONObject();
            root.put("msgId", "login_sucess_other");
            root.put("platform", "vntt");
            // The member number is prefixed to form the game's user id, e.g. member number 12345
            // gives "vntt:12345".
            root.put("userId", "vntt:" + memberInfo.getMemberNo());
            root.put("userName", memberInfo.getFullName());

            String resultStr = root.toString();
            SDKLog.d(TAG, "notifyGame json : " + resultStr);

            // The JSON travels as a string, so the native receiver must parse it and must use the
            // same key names as those set above.
            Native.postNotification("onResponsed3rdPlatform", resultStr);
        } catch (Exception e) {
            SDKLog.d(TAG, "notifyGame err:", e);
        }
    }

}
