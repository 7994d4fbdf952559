/*
 * Serves the agent contract locally without any server calls. Login opens a sandbox login
 * activity, and the unique ID, secure ID and user ID live in a private SharedPreferences file
 * written through the public save methods. Login state is just a non-empty secure ID, and logout
 * blanks all three values. Token and session calls report success immediately with an empty
 * ApiResult, and the remaining queries return fixed answers, so code written against the interface
 * runs unchanged in sandbox mode.
 */
package com.galratix.android.sdk.olgid.auth.sandbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galratix.android.sdk.olgid.app.auth.sandbox.DmmOlgIdSandboxLoginActivity;
import com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.util.StringUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DmmOlgIdSandboxAuthAgent implements DmmOlgIdAuthAgent {

    /**
     * Groups the preference file name and keys. NAME uses this class's name, so sandbox values are
     * kept in a different file from the release agent's user hash.
     */
    private interface Preference{
        String NAME = DmmOlgIdSandboxAuthAgent.class.getName() + ".pref";

        interface Key {

            String UNIQUE_ID = "sandbox_unique_id";
            String SECURE_ID = "sandbox_secure_id";
            String USER_ID = "sandbox_user_id";
        }
    }

    /**
     * Lazily created singleton; the context passed on the first getInstance call is kept for all
     * later preference access.
     */
    private static DmmOlgIdSandboxAuthAgent sInstance;
    private Context mContext;

    public static synchronized DmmOlgIdSandboxAuthAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DmmOlgIdSandboxAuthAgent(context);
        }
        return sInstance;
    }

    private DmmOlgIdSandboxAuthAgent(Context context) {
        mContext = context;
    }

    @Override
    public void startLoginActivity(Activity activity) {
        // Uses the same request code as the release agent, so callers can handle results from
        // either agent with one check.
        Intent intent = new Intent(activity, DmmOlgIdSandboxLoginActivity.class);
        // 認証画面のリクエストコード
        activity.startActivityForResult(intent, 975914);
    }

    @Override
    public void startRegisterActivity(Activity activity) {
        // 対応しない
    }

    @Override
    public boolean isLoggedIn() {
        // Only the secure ID is checked; the unique ID and user ID do not need to be set.
        return !StringUtils.isEmpty(getSecureId());
    }

    @Override
    public void logout() {
        // Each value is overwritten with an empty string, not removed, so after logout the getters
        // return "" rather than null.
        synchronized (this){
            saveSecureId("");
            saveUniqueId("");
            saveUserId("");
        }
    }

    @Override
    public boolean isPublishedIntSession() {
        // サンドボックスでは常に発行済みとみなす
        return true;
    }

    @Override
    public void publishIntSession(ApiCallBack callback) {
        // サンドボックスでは何もせず成功を通知する
        sendEmptySuccess(callback);
    }

    @Override
    public void updateAccessToken(ApiCallBack callback) {
        sendEmptySuccess(callback);
    }

    @Override
    public void extendAccessToken(ApiCallBack callback) {
        sendEmptySuccess(callback);
    }

    @Override
    public boolean isAccessTokenExpired() {
        return false;
    }

    @Override
    public boolean isAbleUpdateAccessToken() {
        return false;
    }

    @Override
    public Date getAccessTokenExpirationDate() {
        // ログイン中は現在から31日後を有効期限とする
        return isLoggedIn() ? new Date(System.currentTimeMillis() + 31 * TimeUnit.DAYS.toMillis(1))
                            : null;
    }

    @Override
    public String getAccessToken() {
        // Always null, so callers see no access token even while isLoggedIn is true.
        return null;
    }

    @Override
    public String getUniqueId() {
        return getSharedPreference().getString(Preference.Key.UNIQUE_ID, null);
    }

    @Override
    public String getSecureId() {
        return getSharedPreference().getString(Preference.Key.SECURE_ID, null);
    }

    @Override
    public void refreshUserHash() {
        // 対応しない
    }

    @Override
    public void clearUserHash() {
        // 対応しない
    }

    @Override
    public String getUserHash() {
        return "";
    }

    @Override
    public String getUserId() {
        // 保存されていない場合はnullを返します
        return getSharedPreference().getString(Preference.Key.USER_ID, null);
    }

    /**
     * A null callback is allowed and is simply skipped.
     */
    private void sendEmptySuccess(ApiCallBack callback) {
        if(callback != null){
            // 空のApiResultで成功を通知する
            callback.onSuccess(new ApiResult());
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void saveUniqueId(String uniqueId) {
        getSharedPreference().edit().putString(Preference.Key.UNIQUE_ID, uniqueId).commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void saveSecureId(String secureId) {
        // Saving a non-empty secure ID is what makes isLoggedIn return true.
        getSharedPreference().edit().putString(Preference.Key.SECURE_ID, secureId).commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void saveUserId(String userId) {
        getSharedPreference().edit().putString(Preference.Key.USER_ID, userId).commit();
    }

    /**
     * Reads through the context stored at creation, not through its application context.
     */
    private SharedPreferences getSharedPreference() {
        return mContext.getSharedPreferences(Preference.NAME, Context.MODE_PRIVATE);
    }
}
