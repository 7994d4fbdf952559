/*
 * Implements the agent contract on top of a DOAAgent instance. Token, session and user-ID queries
 * are forwarded to that agent, while the derived user hash is kept in this agent's own
 * SharedPreferences file. Login and registration both open the same auth activity with a different
 * fragment type and a fixed request code, so results come back through the caller's
 * onActivityResult. Expiration values from DOAAgent are read as strings of epoch seconds and
 * converted to milliseconds where a Date is needed. Instances come from a synchronized lazy
 * singleton, so the first call's credentials fix the wrapped DOAAgent for the process.
 */
package com.galratix.android.sdk.olgid.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.galratix.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity;
import com.galratix.android.util.Util;
import com.galratix.doa.DOAAgent;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.util.StringUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * DOAAgentを利用する本番用の認証エージェントです。
 *
 */
class DmmOlgIdReleaseAuthAgent implements DmmOlgIdAuthAgent {

    /**
     * The file name is derived from the interface's class name, so it stays the same whichever
     * caller creates the agent.
     */
    private static final String AUTHENTICATION_PREFERENCE_NAME =
            DmmOlgIdAuthAgent.class.getName() + ".Preferences";

    private static final String PREFERENCE_KEY_NAME_USER_HASH = "user_hash";

    /**
     * Created once by getInstance; later calls get this object back, and their arguments are
     * ignored.
     */
    private static DmmOlgIdReleaseAuthAgent sInstance;
    private DOAAgent mDoaAgent;
    private Context mContext;

    static synchronized DmmOlgIdReleaseAuthAgent getInstance(Context context,
                                                             String applicationId,
                                                             String applicationKey,
                                                             String applicationSecret,
                                                             String applicationName) {

        if (sInstance == null) {
            sInstance = new DmmOlgIdReleaseAuthAgent(context,
                    applicationId, applicationKey, applicationSecret, applicationName);
        }
        return sInstance;
    }

    private DmmOlgIdReleaseAuthAgent(Context context,
            String applicationId, String applicationKey, String applicationSecret,
            String applicationName) {

        // Kept so the user-hash methods can reach SharedPreferences through the application
        // context.
        mContext = context;
        mDoaAgent = DOAAgent.getInstance(
                mContext, applicationId, applicationKey, applicationSecret, applicationName);
    }
    
    /**
     * Shared by login and register. The type selects which fragment DmmOlgIdAuthFragmentActivity
     * shows, and the fixed request code lets the caller match the result.
     */
    private void startAuthFragmentActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, DmmOlgIdAuthFragmentActivity.class);
        intent.putExtra(DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE, type);
        // 認証画面のリクエストコード
        activity.startActivityForResult(intent, 975914);
    }

    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent#startLoginActivity(android.app.Activity)
     */
    @Override
    public void startLoginActivity(Activity activity) {
        startAuthFragmentActivity(activity, DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE_LOGIN);
        
    }

    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent#startRegisterActivity(android.app.Activity)
     */
    @Override
    public void startRegisterActivity(Activity activity) {
        startAuthFragmentActivity(activity, DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE_REGISTER);
    }
    
    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent#isLoggedIn()
     */
    @Override
    public boolean isLoggedIn() {

        // True for any non-empty token, even an expired one; getAccessToken already turns an empty
        // token into null.
        return !StringUtils.isEmpty(getAccessToken());
    }

    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent#logout()
     */
    @Override
    public void logout() {
        mDoaAgent.logout();
        // The hash is overwritten with an empty string rather than removed, which getUserHash
        // reads the same as a missing value.
        clearUserHash();
    }

    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent#isPublishedIntSession()
     */
    @Override
    public boolean isPublishedIntSession() {

        // Both IDs must be non-empty; if either is missing, the session is reported as not yet
        // published.
        return !StringUtils.isEmpty(getUniqueId()) &&
               !StringUtils.isEmpty(getSecureId());
    }

    @Override
    public void publishIntSession(ApiCallBack callback) {
        mDoaAgent.publishDmmSessionId(callback, getUserId());
    }

    @Override
    public void updateAccessToken(ApiCallBack callback) {
        mDoaAgent.updateAccessToken(callback, null);
    }

    @Override
    public void extendAccessToken(ApiCallBack callback) {
        // Without a token nothing is sent, and the callback is not invoked at all in that case.
        if (isLoggedIn()) {
            mDoaAgent.extendAccessTokenExpiration(callback);
        }
    }

    @Override
    public boolean isAccessTokenExpired() {
        // Compares whole seconds with a strict greater-than. For example, now 1700000500 s against
        // expiration 1700000400 s is expired, while equal values still count as valid. An empty
        // token short-circuits to true before the expiration string is parsed.
        return StringUtils.isEmpty(mDoaAgent.getAccessToken()) ||
                (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())) >
                        (Long.valueOf(mDoaAgent.getAccessTokenExpiration()));
    }

    @Override
    public boolean isAbleUpdateAccessToken() {
        // Only checked when a token exists; otherwise control falls through to false.
        if (!StringUtils.isEmpty(mDoaAgent.getAccessToken())) {
            // The threshold is now plus one hour in milliseconds, and the expiration seconds are
            // multiplied by 1000 so both sides use the same unit.
            Long expire1hour = System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS;
            Date expire1hourDt = new Date(expire1hour);
            Date expireDate = new Date(
                    Long.parseLong(mDoaAgent.getAccessTokenExpiration()) * DateUtils.SECOND_IN_MILLIS);
            // True when the token ends within the next hour. For example, expiration 1700003000 s
            // with now at 1700000000000 ms gives a threshold of 1700003600000, which is greater
            // than 1700003000000, so only 50 minutes remain and an update is allowed.
            if(expire1hourDt.compareTo(expireDate) > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Date getAccessTokenExpirationDate() {
        Date expire = null;
        // Returns null when not logged in; the expiration string is parsed only when a token
        // exists.
        if (isLoggedIn()) {
            long expireLong = Long.valueOf(mDoaAgent.getAccessTokenExpiration());
            expire = new Date(TimeUnit.SECONDS.toMillis(expireLong));
        }
        return expire;
    }

    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent#getAccessToken()
     */
    @Override
    public String getAccessToken() {
        // Normalizes an empty token to null so callers need only a null check.
        return StringUtils.isEmpty(mDoaAgent.getAccessToken()) ? null : mDoaAgent.getAccessToken();
    }
    
    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent#getUniqueId()
     */
    @Override
    public String getUniqueId() {
        return mDoaAgent.getUniqueId();
    }
    
    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent#getSecureId()
     */
    @Override
    public String getSecureId() {
        return mDoaAgent.getSecureId();
    }
    
    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent#refreshUserHash()
     */
    @Override
    public void refreshUserHash() {
        String userId = mDoaAgent.getUserId();
        // An empty or missing user ID stores an empty hash, the same value that clearUserHash
        // writes.
        if (StringUtils.isEmpty(userId)) {
            saveUserHash("");
        } else {
            String userHash = Util.createUserHash(userId);
            saveUserHash(userHash);
        }
    }
    
    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent#clearUserHash()
     */
    @Override
    public void clearUserHash() {
        saveUserHash("");
    }
    
    /**
     * commit() writes synchronously, so a getUserHash call right afterwards sees the new value;
     * the annotation only suppresses a lint check.
     */
    @SuppressLint("CommitPrefEdits")
    private void saveUserHash(String userHash) {
        mContext.getApplicationContext()
                .getSharedPreferences(AUTHENTICATION_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(PREFERENCE_KEY_NAME_USER_HASH, userHash)
                .commit();
    }
    
    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent#getUserId()
     */
    @Override
    public String getUserId() {
        return mDoaAgent.getUserId();
    }
    
    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent#getUserHash()
     */
    @Override
    public String getUserHash() {
        // Defaults to an empty string when no hash has been saved.
        return mContext.getApplicationContext()
                .getSharedPreferences(AUTHENTICATION_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(PREFERENCE_KEY_NAME_USER_HASH, "");
    }
}
