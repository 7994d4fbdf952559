// Stand-in for the VK SDK 1.x (com.vk.sdk; the served 1.6.x differs in the members the app calls): those members only.
// Sign-in through the VK app (package com.vkontakte.android): login opens its authorization
// screen for a result that the activity hands back to onActivityResult (access_token and user_id
// on success). The signed-in token is kept in the app's preferences. Without the VK app login opens
// the SDK's own sign-in screen (VKServiceActivity), where nobody can sign in: the session stays logged out.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vk.sdk.api.VKError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VKSdk {
    public enum LoginState { LoggedOut, LoggedIn, Pending, Unknown }

    static final List<VKAccessTokenTracker> trackers = new CopyOnWriteArrayList<VKAccessTokenTracker>();
    private static final int REQUEST_CODE_LOGIN = 61992;
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        if (context == null) {
            throw new IllegalStateException("VKSdk.initialize was not called");
        }
        return context.getSharedPreferences("vk_sdk", Context.MODE_PRIVATE);
    }

    /** The signed-in user's token, or null. */
    public static VKAccessToken getAccessToken() {
        String token = prefs().getString("access_token", null);
        return TextUtils.isEmpty(token) ? null : new VKAccessToken(token, prefs().getString("user_id", null));
    }

    public static void wakeUpSession(Context context, VKCallback<LoginState> callback) {
        callback.onResult(getAccessToken() != null ? LoginState.LoggedIn : LoginState.LoggedOut);
    }

    public static void login(Activity activity, String... scope) {
        Intent intent = new Intent("com.vkontakte.android.action.SDK_AUTH").setPackage("com.vkontakte.android")
                .putExtra("scope", TextUtils.join(",", scope)).putExtra("client_package", activity.getPackageName());
        try {
            activity.getPackageManager().getPackageInfo("com.vkontakte.android", 0);
        } catch (PackageManager.NameNotFoundException e) {
            intent = new Intent(activity, VKServiceActivity.class);
        }
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /** Handles the VK app's answer to login: true when the result was the login's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || TextUtils.isEmpty(data.getStringExtra("access_token"))) {
            callback.onError(new VKError(resultCode == Activity.RESULT_OK ? VKError.VK_API_ERROR : VKError.VK_CANCELED));
            return true;
        }
        VKAccessToken old = getAccessToken();
        VKAccessToken token = new VKAccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
        prefs().edit().putString("access_token", token.accessToken).putString("user_id", token.userId).commit();
        for (VKAccessTokenTracker tracker : trackers) {
            tracker.onVKAccessTokenChanged(old, token);
        }
        callback.onResult(token);
        return true;
    }
}
