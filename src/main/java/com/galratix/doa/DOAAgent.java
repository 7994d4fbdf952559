package com.galratix.doa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.async.ApiTask;
import com.galratix.doa.async.parser.AuthorizationBasicParser;
import com.galratix.doa.async.parser.ExtendAccessTokenExpirationParser;
import com.galratix.doa.async.parser.PublishDmmSessionIdParser;
import com.galratix.doa.async.parser.UpdateAccessTokenParser;
import com.galratix.doa.common.GrantType;
import com.galratix.doa.common.RequestType;
import com.galratix.doa.connect.ApiHeader;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.login.activity.DOALoginActivity;
import com.galratix.doa.login.fragment.LoginDialogFragment;
import com.galratix.doa.login.parts.UpdateTokenSuccessListener;
import com.galratix.doa.util.StringUtils;
import com.galratix.doa.util.XmlParseUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public final class DOAAgent {

    private static final String TAG = "DOAAgent";

    private String redirectUrl;
    private String clientId;
    private String clientSecret;
    private String BASIC_URL;
    private Context context;
    private SharedPreferences pref;

    // To make it singleton (you don't want more instances when it is hold so much information)
    private static DOAAgent INSTANCE;

    private static Map<String, String> params;

    private DOAAgent(Context context, String redirectUrl, String clientId, String clientSecret, String environment_switch) {
        this.context = context;
        this.redirectUrl = redirectUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.pref = context.getSharedPreferences("pref_doa", Context.MODE_PRIVATE);

        // environment_switch must be a decimal integer string. Null or other text makes
        // Integer.valueOf throw, and a value outside 0 to 3 leaves BASIC_URL unset.
        switch (Integer.valueOf(environment_switch)) {
            // Release mode
            case 0 :
                this.BASIC_URL = "https://release.auth.example/connect/v1/";
                break;
            // Staging mode
            case 1:
            case 3 :
                this.BASIC_URL = "https://staging.auth.example/connect/v1/";
                break;
            // Development mode
            case 2 :
                this.BASIC_URL = "https://develop.auth.example/connect/v1/";
                break;
            default:
                break;
        }
        // Credentials are persisted so the getters can read them back from preferences.
        saveClientId(clientId);
        saveClientSecret(clientSecret);
        saveRedirectUrl(redirectUrl);

        // The sync manager is created here, before clearCookies and renewalCookie call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * The first call wins. Later calls return the existing instance and ignore their arguments,
     * including a different environment. params is filled only when the instance is created.
     */
    public static DOAAgent getInstance(Context context, String redirectUrl, String clientId, String clientSecret, String environment_switch) {
        if (INSTANCE == null) {
            INSTANCE = new DOAAgent(context, redirectUrl, clientId, clientSecret, environment_switch);
            params = new HashMap<String, String>();
            params.put("redirect_uri", redirectUrl);
            params.put("client_id", clientId);
            params.put("client_secret", clientSecret);
            params.put("environment_switch", environment_switch);
        }
        return INSTANCE;
    }

    /**
     * The settings are read from assets/setting.xml when no instance exists yet. Any IOException
     * while opening it is rethrown as FileNotFoundException.
     */
    public static DOAAgent getInstance(Context context) throws XmlPullParserException, FileNotFoundException {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        try {
            params = XmlParseUtil.getElements(context.getResources().getAssets().open("setting.xml"));
            // The return value is not needed because this call assigns INSTANCE.
            getInstance(context, params.get("redirect_uri"), params.get("client_id"), params.get("client_secret"), params.get("environment_switch"));
        } catch (IOException e) {
            throw new FileNotFoundException("assetsフォルダの中に、setting.xmlのファイルを置いてください。");
        }
        return INSTANCE;
    }

    /**
     * Returns null until one of the other getInstance overloads has run.
     */
    public static DOAAgent getInstance() {
        return INSTANCE;
    }

    /**
     * @return the API base of the environment chosen at creation (…/connect/v1/)
     */
    public String getBasicUrl() {
        return BASIC_URL;
    }

    public String getAuthorizationCodeFromSharedPreferences() {
        return pref.getString("pref_key_auth_code", "");
    }

    public String getAuthorizationCodeFromUrl(String url) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter("code");
    }

    public void saveClientId(String clientId) {
        pref.edit().putString("pref_key_client_id", clientId).commit();
    }

    public String getClientId() {
        // Getters reload the field from preferences. The request methods use the fields directly,
        // which hold the constructor values until a getter reloads them.
        clientId = pref.getString("pref_key_client_id", "");
        return clientId;
    }

    public void saveClientSecret(String clientSecret) {
        pref.edit().putString("pref_key_client_secret", clientSecret).commit();
    }

    public String getClientSecret() {
        clientSecret = pref.getString("pref_key_client_secret", "");
        return clientSecret;
    }

    /**
     * Save Redirect Url
     *
     * @param redirectUrl Redirect Url
     */
    public void saveRedirectUrl(String redirectUrl) {
        pref.edit().putString("pref_key_redirect_url", redirectUrl).commit();
    }

    /**
     * @return Redirect Url
     */
    public String getRedirectUrl() {
        redirectUrl = pref.getString("pref_key_redirect_url", "");
        return redirectUrl;
    }

    public void saveAuthorizationCode(String authCode) {
        pref.edit().putString("pref_key_auth_code", authCode).commit();
    }

    public void saveAccessToken(String accessToken) {
        pref.edit().putString("pref_key_access_token", accessToken).commit();
    }

    public String getAccessToken() {
        return pref.getString("pref_key_access_token", "");
    }

    public void saveAccessTokenType(String accessTokenType) {
        pref.edit().putString("pref_key_access_token_type", accessTokenType).commit();
    }

    public String getAccessTokenType() {
        return pref.getString("pref_key_access_token_type", "");
    }

    public void saveAccessTokenExpiration(String expiration) {
        pref.edit().putString("pref_key_access_token_expiration", expiration).commit();
    }

    public String getAccessTokenExpiration() {
        return pref.getString("pref_key_access_token_expiration", "");
    }

    public void saveAccessTokenScope(String scope) {
        pref.edit().putString("pref_key_access_token_scope", scope).commit();
    }

    public String getAccessTokenScope() {
        return pref.getString("pref_key_access_token_scope", "");
    }

    public void saveRefreshToken(String refreshToken) {
        pref.edit().putString("pref_key_refresh_token", refreshToken).commit();
    }

    public String getRefreshToken() {
        return pref.getString("pref_key_refresh_token", "");
    }

    public void saveIdToken(String idToken) {
        pref.edit().putString("pref_key_id_token", idToken).commit();
    }

    public String getIdToken() {
        return pref.getString("pref_key_id_token", "");
    }

    public void saveUniqueId(String uniqueId) {
        pref.edit().putString("pref_key_unique_id", uniqueId).commit();
    }

    public String getUniqueId() {
        return pref.getString("pref_key_unique_id", "");
    }

    public void saveSecureId(String secureId) {
        pref.edit().putString("pref_key_secure_id", secureId).commit();
    }

    public String getSecureId() {
        return pref.getString("pref_key_secure_id", "");
    }

    /**
     * Get UserId from ID Token
     *
     * @return user_id claim of the ID token, or null if none is stored or it can't be read
     */
    public String getUserId() {
        String idToken = pref.getString("pref_key_id_token", "");
        if (!StringUtils.isEmpty(idToken)) {
            try {
                // A missing user_id key also throws JSONException from getString, so this returns
                // null too.
                JSONObject jsonObj = new JSONObject(ApiDataParser.getClaimsFromJWT(idToken));
                return jsonObj.getString("user_id");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Gets AccessToken.
     *
     * @param apiCallBack          callback for ApiTask
     * @param authorizationCode    issued from approved DOA
     */
    public void publishToken(ApiCallBack apiCallBack, String authorizationCode) {
        ApiDataParser apiDataParser = new AuthorizationBasicParser();
        String redirectUrl = getRedirectUrl();
        publishToken(apiCallBack, apiDataParser, authorizationCode, redirectUrl);
    }

    /**
     * Gets AccessToken.
     *
     * @param apiCallBack          callback for ApiTask
     * @param apiDataParser        parser for ApiTask
     * @param authorizationCode    issued from approved DOA
     * @param redirectUrl          redirect uri sent with the request
     */
    public void publishToken(ApiCallBack apiCallBack, final ApiDataParser apiDataParser, String authorizationCode, String redirectUrl) {
        String url = BASIC_URL + RequestType.TOKEN.getType();
        ApiTask apiTask = new ApiTask(context, apiCallBack, apiDataParser, url);
        // NO_WRAP keeps the encoded value on one line, since a line break would corrupt the header
        // value.
        String base64 = Base64.encodeToString((
                clientId + ":" + clientSecret).getBytes(), Base64.NO_WRAP); // Base64(client_id:client_secret)
        ApiHeader apiHeader = new ApiHeader("Authorization", "Basic " + base64);
        apiTask.setHeader(apiHeader);
        // The task takes an array of name/value lists, and this request sends exactly one.
        ArrayList postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("grant_type", GrantType.AUTHORIZATION_CODE.getType()));
        postParams.add(new BasicNameValuePair("code", authorizationCode));
        postParams.add(new BasicNameValuePair("redirect_uri", redirectUrl));
        apiTask.execute(new ArrayList[]{postParams});
    }

    /**
     * Update AccessToken and IDToken by refreshToken if necessary for both FullScreen and
     * Normal SmartPhone Version.
     * On failure it logs out and shows the FullScreen Login Activity for FullScreen Version,
     * or the login dialog for Normal version.
     *
     * @param parent     FragmentActivity used to start the login activity or show the dialog, not null
     * @param callback   a callback notified of the result, not null
     * @param scope      scope sent with the request, or null to send none
     * @param fullScreen True if using FullScreen Version, False if using Normal SmartPhone Version
     */
    public void updateAccessToken(final FragmentActivity parent, final UpdateTokenSuccessListener callback, String scope, final boolean fullScreen) {
        ApiCallBack apiCallBack = new ApiCallBack() {

            @Override
            public void onSuccess(ApiResult result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(ApiResult result) {
                // Logging out first means the login screen starts with no stored tokens and with
                // the session cookies removed.
                DOAAgent.this.logout();
                if (fullScreen) {
                    Intent intent = new Intent(parent, DOALoginActivity.class);
                    // The login result comes back to parent's onActivityResult under this request
                    // code.
                    parent.startActivityForResult(intent, 357);
                } else {
                    LoginDialogFragment mLoginDialogFragment = new LoginDialogFragment();
                    mLoginDialogFragment.show(parent.getSupportFragmentManager(), "");
                }
                // The caller is notified after the login screen has been started or shown.
                callback.onFailed(result);
            }
        };
        updateAccessToken(apiCallBack, scope);
    }

    /**
     * Update AccessToken and IDToken by refreshToken if necessary; logs out on failure.
     *
     * @param parent     FragmentActivity of the caller
     * @param callback   a callback notified of the result, not null
     * @param scope      scope sent with the request, or null to send none
     */
    public void updateAccessToken(final FragmentActivity parent, final UpdateTokenSuccessListener callback, String scope) {
        ApiCallBack apiCallBack = new ApiCallBack() {

            @Override
            public void onSuccess(ApiResult result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(ApiResult result) {
                // On any refresh failure, the stored tokens and session cookies are cleared before
                // the caller hears of it.
                DOAAgent.this.logout();
                callback.onFailed(result);
            }
        };
        updateAccessToken(apiCallBack, scope);
    }

    /**
     * Update AccessToken and IDToken by refreshToken if necessary.
     *
     * @param apiCallBack  callback for ApiTask
     * @param scope scope sent with the request, or blank to send none
     */
    public void updateAccessToken(ApiCallBack apiCallBack, String scope) {
        ApiDataParser apiDataParser = new UpdateAccessTokenParser();
        // An empty string is sent if no refresh token has been saved, for example after logout.
        String refreshToken = getRefreshToken();
        updateAccessToken(apiCallBack, apiDataParser, refreshToken, scope);
    }


    /**
     * Update AccessToken and IDToken by refreshToken if the access token expires within an hour.
     *
     * @param apiCallBack  callback for ApiTask
     * @param apiDataParser parser for ApiTask
     * @param refreshToken refreshToken
     * @param scope scope sent with the request, or blank to send none
     */
    public void updateAccessToken(ApiCallBack apiCallBack, ApiDataParser apiDataParser, String refreshToken, String scope) {
        // The stored expiration is in seconds and is scaled to milliseconds here. An empty or
        // non-numeric value makes Long.parseLong throw NumberFormatException. Logout does not
        // clear this key, so the last saved value stays in place.
        long expirationTime = Long.parseLong(getAccessTokenExpiration()) * 1000; //in milliseconds
        // The refresh window is one hour: 60 * 60 * 1000 = 3600000 ms.
        long timeBeforeExpiration = 60 * 60 * 1000; //in milliseconds
        Date todayWithTimeBeforeExpiration = new Date(System.currentTimeMillis() + timeBeforeExpiration);
        Date accessTokenExpiration = new Date(expirationTime);
        // A refresh is sent only when the token has already expired or expires within the next
        // hour. For example, a stored "1700000000" becomes 1700000000000 ms, and a refresh is sent
        // once now + 3600000 ms passes that instant.
        if (todayWithTimeBeforeExpiration.compareTo(accessTokenExpiration) > 0) {
            String url = BASIC_URL + RequestType.TOKEN.getType();
            ApiTask apiTask = new ApiTask(context, apiCallBack, apiDataParser, url);
            String base64 = Base64.encodeToString((
                    clientId + ":" + clientSecret).getBytes(), Base64.NO_WRAP); // Base64(client_id:client_secret)
            ApiHeader apiHeader = new ApiHeader("Authorization", "Basic " + base64);
            apiTask.setHeader(apiHeader);
            ArrayList postParams = new ArrayList<>();
            postParams.add(new BasicNameValuePair("grant_type", GrantType.REFRESH_TOKEN.getType()));
            postParams.add(new BasicNameValuePair("refresh_token", refreshToken));
            // A blank scope is omitted, so the request carries only grant_type and refresh_token.
            if (!StringUtils.isBlank(scope)) {
                postParams.add(new BasicNameValuePair("scope", scope));
            }
            apiTask.execute(new ArrayList[]{postParams});
        } else {
            // This check is false only for a null callback, so a null callback is skipped rather
            // than failing.
            if (apiCallBack instanceof ApiCallBack) {
                ApiResult apiResult = new ApiResult();
                // The result code "0" stands for "no refresh needed". No request is made and no
                // tokens change.
                apiResult.setResultCode(String.valueOf(0));
                apiCallBack.onSuccess(apiResult);
            }
        }
    }

    /**
     * Update Expiration of AccessToken .
     *
     * @param apiCallBack          callback for ApiTask
     */
    public void extendAccessTokenExpiration(ApiCallBack apiCallBack) {
        ApiDataParser apiDataParser = new ExtendAccessTokenExpirationParser();
        String accessToken = getAccessToken();
        extendAccessTokenExpiration(apiCallBack, apiDataParser, accessToken);
    }


    /**
     * Update Expiration of AccessToken .
     *
     * @param apiCallBack   callback for ApiTask
     * @param apiDataParser parser for ApiTask
     * @param accessToken   accessToken
     */
    public void extendAccessTokenExpiration(ApiCallBack apiCallBack, ApiDataParser apiDataParser, String accessToken) {
        String url = BASIC_URL + RequestType.TOKEN.getType();
        ApiTask apiTask = new ApiTask(context, apiCallBack, apiDataParser, url);
        String base64 = Base64.encodeToString((
                clientId + ":" + clientSecret).getBytes(), Base64.NO_WRAP); // Base64(client_id:client_secret)
        ApiHeader apiHeader = new ApiHeader("Authorization", "Basic " + base64);
        apiTask.setHeader(apiHeader);
        ArrayList postParams = new ArrayList<>();
        // This exchanges the current access token through the same token endpoint as the other
        // grants.
        postParams.add(new BasicNameValuePair("grant_type", GrantType.EXCHANGE_TOKEN.getType()));
        postParams.add(new BasicNameValuePair("access_token", accessToken));
        apiTask.execute(new ArrayList[]{postParams});
    }

    /**
     * Publish dmm_session_id by Access Token
     *
     * @param apiCallBack     callback for ApiTask
     * @param last_updated_at last_updated_at
     */
    public void publishDmmSessionId(ApiCallBack apiCallBack, String last_updated_at) {
        ApiDataParser apiDataParser = new PublishDmmSessionIdParser();
        publishDmmSessionId(apiCallBack, apiDataParser, last_updated_at);
    }

    /**
     * Publish dmm_session_id by Access Token
     *
     * @param apiCallBack   callback for ApiTask
     * @param apiDataParser parser for ApiTask
     * @param last_update_at last_updated_at, not sent with the request
     */
    public void publishDmmSessionId(ApiCallBack apiCallBack, ApiDataParser apiDataParser, String last_update_at) {
        String url = BASIC_URL + RequestType.ISSUE_SESSION_ID.getType();
        ApiTask apiTask = new ApiTask(context, apiCallBack, apiDataParser, url);
        // Uses a Bearer header with the stored access token, unlike the Basic client credentials
        // used for the token endpoint.
        ApiHeader apiHeader = new ApiHeader("Authorization", "Bearer " + getAccessToken());
        apiTask.setHeader(apiHeader);
        ArrayList postParams = new ArrayList<>();
        // user_id comes from the stored ID token and is null if none is stored or its claims can't
        // be read.
        postParams.add(new BasicNameValuePair("user_id", getUserId()));
        apiTask.execute(new ArrayList[]{postParams});
    }

    public void clearCookies() {
        // Accepting cookies and removing expired ones first means only live cookies are read
        // below.
        CookieSyncManager.createInstance(this.context).startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeExpiredCookie();
        CookieSyncManager.getInstance().sync();
        // Both cookie strings are read before removeAllCookie, because they would be lost
        // afterwards. renewalCookie then puts the non-session ones back.
        String cookieWWW = cookieManager.getCookie("https://www.portal.example");
        String cookieCoJP = cookieManager.getCookie("https://www.portal-jp.example");
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        renewalCookie(cookieWWW, false);
        renewalCookie(cookieCoJP, true);
    }

    // Puts back every cookie except the session ones removed by clearCookies
    private void renewalCookie(String cookie, boolean dmmCoJP) {
        // Only a string containing ';' (at least two cookies) is restored. A single cookie without
        // ';' is dropped along with the rest.
        if (cookie != null && !"".equals(cookie) & cookie.indexOf(";") != -1) {
            for (String value : cookie.split(";")) {
                // These are substring checks, so any pair containing one of these names is
                // skipped. "has_althash=" is already covered by "althash=". Split values keep
                // their leading space, e.g. " name=v".
                if (!value.contains("secid=") && !value.contains("althash=") && !value.contains("has_althash=") && !value.contains("INT_SESID=")) {
                    if (dmmCoJP)
                        CookieManager.getInstance().setCookie(".portal-jp.example", value);
                    else
                        CookieManager.getInstance().setCookie(".portal.example", value);
                    CookieSyncManager.getInstance().sync();
                }
            }

        }
    }

    /**
     * Only user tokens, the auth code and cookies are cleared. Client id, secret, redirect URL,
     * token type, scope and expiration stay in preferences.
     */
    public void logout() {
        saveAccessToken("");
        saveAuthorizationCode("");
        saveIdToken("");
        saveRefreshToken("");
        saveUniqueId("");
        saveSecureId("");
        clearCookies();
    }

    public Map<String, String> getParams() {
        // params is static and shared by every caller. It is null until getInstance has created
        // the instance.
        return this.params;
    }

}
