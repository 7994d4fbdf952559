/*
 * Builds the SDK's working DmmOlgId instance, either from an XML resource or from explicit
 * strings. It takes or derives an OAuth redirect URI, checks that the manifest can receive it,
 * then wires together the setting, endpoint, auth agent and a shared OAuth-signed request queue.
 * Login, registration and token calls go to the auth agent after local state checks. getOlgId
 * chains two network requests: a user check, whose token and secret are stored on the queue, then
 * a validity check that carries the user ID. Every asynchronous outcome, early precondition
 * failures included, is posted through a Handler, and a null callback is replaced by a no-op one.
 */
package com.galratix.android.sdk.olgid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.galratix.android.api.DmmApiRequest;
import com.galratix.android.api.DmmApiResponse;
import com.galratix.android.api.opensocial.makerequest.DmmMakeRequest;
import com.galratix.android.api.opensocial.makerequest.DmmMakeRequestResult;
import com.galratix.android.api.usercheck.DmmUserCheckRequestCreatedHelper;
import com.galratix.android.api.usercheck.DmmUserCheckResponse;
import com.galratix.android.net.sandbox.DmmSelfSignedCertificateTrustManager;
import com.galratix.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity;
import com.galratix.android.sdk.olgid.app.profile.register.DmmOlgIdProfileRegisterWebViewActivity;
import com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent;
import com.galratix.android.sdk.olgid.error.DmmOlgIdInitializeException;
import com.galratix.android.sdk.olgid.error.DmmOlgIdRuntimeException;
import com.galratix.android.sdk.olgid.net.DmmOlgIdEndpoint;
import com.galratix.android.sdk.olgid.net.volley.DmmOlgIdRetryPolicy;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;
import com.galratix.android.signature.DmmSigningStrategy;
import com.galratix.android.util.Util;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.connect.ApiError;
import com.galratix.doa.connect.entity.ApiResult;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Concrete DmmOlgId whose methods all read fields that only initialize sets, which is why both
 * constructors end by calling it.
 */
class DmmOlgIdImpl extends DmmOlgId {

    /**
     * Built from the parsed key/value map in initialize, and read afterwards by isSandbox, isAdult
     * and getApplicationID, so none of these can be called before initialize has assigned it.
     */
    private DmmOlgIdSetting mDmmOlgIdSetting = null;
    private DmmOlgIdEndpoint mDmmOlgIdEndpoint = null;
    private DmmOlgIdAuthAgent mAuthAgent = null;
    /**
     * Created once with the profile-registered check URL; getOlgId sets the unique ID on it before
     * each user-check request.
     */
    private DmmUserCheckRequestCreatedHelper mUserCheckRequestHelper;
    /**
     * Created in a field initializer, so it binds to the Looper of the constructing thread. That
     * thread must have one, and every callback in this class runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Set only by the string-based constructor, before initialize reads it; null means initialize
     * derives the URI from the package name instead.
     */
    private String mRedirectURL = null;
    /**
     * Matches one digit or underscore per hit; each hit is looked up in REPLACE_PATTERN, which
     * covers all eleven characters this class can match.
     */
    private static final Pattern PATTERN_PACKAGE_REPLACE = Pattern.compile("([0-9_])");
    /**
     * Applied after the digit replacement to strip every character outside a-z, such as the dots
     * of a package name.
     */
    private static final Pattern PATTERN_PACKAGE_NAME_TO_REDIRECT_URI =
            Pattern.compile("([^a-z])");

    /**
     * Maps each of 0-9 and "_" to a distinct letter, so those characters survive as letters in the
     * derived redirect scheme instead of being stripped.
     */
    private static Map<String, String> REPLACE_PATTERN = new HashMap<>();

    static {
        REPLACE_PATTERN.put("0", "a");
        REPLACE_PATTERN.put("1", "b");
        REPLACE_PATTERN.put("2", "c");
        REPLACE_PATTERN.put("3", "d");
        REPLACE_PATTERN.put("4", "e");
        REPLACE_PATTERN.put("5", "f");
        REPLACE_PATTERN.put("6", "g");
        REPLACE_PATTERN.put("7", "h");
        REPLACE_PATTERN.put("8", "i");
        REPLACE_PATTERN.put("9", "j");
        REPLACE_PATTERN.put("_", "k");
    }

    private static final DmmGetOlgIdCallback EMPTY_OLGID_CALLBACK = new
            DmmGetOlgIdCallback() {
        @Override
        public void onSuccess(DmmOlgId olgId, DmmOlgIdResult result) {
        }

        @Override
        public void onFailure(final DmmOlgId olgId, final DmmGetOlgIdProgress progress,
                final DmmOlgIdResult result) {
        }

        @Override
        public void onCancel(DmmOlgId olgId) {
        }
    };

    private static final DmmOlgIdAccessTokenCallback EMPTY_ACCESS_TOKEN_CALLBACK = new
            DmmOlgIdAccessTokenCallback() {
        @Override
        public void onSuccess(DmmOlgId olgId, Kind kind) {
        }

        @Override
        public void onFailure(final DmmOlgId olgId, final Kind kind, final ErrorKind errorKind) {
        }

        @Override
        public void onApiFailure(final DmmOlgId olgId, final Kind kind, String errorCode,
                                 String errorMessage) {
        }
    };

    /**
     * Constructor.
     *
     * @param context Context
     * @param xmlId   Resource identifier of an XML file which describes an OpenAPI credential.
     */
    DmmOlgIdImpl(Context context, int xmlId) {
        // Any failure while reading or parsing, including a missing resource, is rethrown as
        // DmmOlgIdInitializeException; the parser is closed in every case.
        Map<String, String> parsedParams;
        XmlResourceParser xml = null;
        try {
            xml = context.getResources().getXml(xmlId);
            parsedParams = parseConfigurationXml(xml);
        } catch (Exception e) {
            throw new DmmOlgIdInitializeException("Failed to parse Configuration XML.", e);
        } finally {
            if (xml != null) {
                xml.close();
            }
        }
        // mRedirectURL is still null on this path, so initialize always derives the redirect URI
        // from the package name.
        initialize(context, parsedParams);
    }

    DmmOlgIdImpl(Context context, String applicationID, String consumerKey,
                 String consumerSecret, String authenticationClientID,
                 String authenticationClientSecret, String redirectURL, String environment,
                 String developmentMode, String oauthSignaturePublicKey) {
        Map<String, String> params = new HashMap<>();

        // Production keys are the default. A null or any other developmentMode stays on
        // production, because equalsIgnoreCase on the literal returns false for null.
        DmmOlgIdSetting.Key settingKey = new DmmOlgIdSetting.Production();
        if ("sandbox".equalsIgnoreCase(developmentMode)) {
            settingKey = new DmmOlgIdSetting.Sandbox();
        }
        params.put(settingKey.getApplicationID(), applicationID);
        params.put(settingKey.getConsumerKey(), consumerKey);
        params.put(settingKey.getConsumerSecret(), consumerSecret);
        // The client ID and secret are stored only when the chosen key set names a key for them;
        // otherwise the passed values are dropped.
        if (settingKey.getAuthenticationClientId() != null) {
            params.put(settingKey.getAuthenticationClientId(), authenticationClientID);
        }
        if (settingKey.getAuthenticationClientSecret() != null) {
            params.put(settingKey.getAuthenticationClientSecret(), authenticationClientSecret);
        }
        params.put("developmentMode", developmentMode);
        params.put("environment", environment);
        params.put("oauthSignaturePublicKey", oauthSignaturePublicKey);

        // Must be assigned before initialize, which reads it to decide whether to derive a
        // redirect URI.
        mRedirectURL = redirectURL;

        initialize(context, params);
    }

    /**
     * Returns the shared DmmOlgId instance cast to this class, and throws DmmOlgIdRuntimeException
     * if the instance is some other implementation.
     */
    public static DmmOlgIdImpl getInstance() {
        DmmOlgId olgId = DmmOlgId.getInstance();
        if (!(olgId instanceof DmmOlgIdImpl)) {
            throw new DmmOlgIdRuntimeException
                    ("instance is not " + DmmOlgIdImpl.class.getSimpleName() + " implemented!");
        }

        return (DmmOlgIdImpl) olgId;
    }

    /**
     * The redirect URI is validated first, so a manifest error throws before any field is
     * assigned.
     */
    private void initialize(Context context, Map<String, String> settings) {

        String redirectUri = mRedirectURL;
        if (redirectUri == null) {
            redirectUri = generateRedirectURLFromPackageName(context);
        }
        validateOpenAPIRedirectURI(context, redirectUri);

        // The setting must be assigned before isSandbox is called below, because isSandbox reads
        // it.
        mDmmOlgIdSetting = new DmmOlgIdSetting(settings);
        mDmmOlgIdEndpoint = DmmOlgIdEndpoint.getEndpoint(
                mDmmOlgIdSetting.isSandbox(),
                mDmmOlgIdSetting.getApplicationID()
        );

        // The staging check runs first, so a setting that reports both staging and develop gets
        // "3".
        String environment = "0";
        if (mDmmOlgIdSetting.isStaging()) {
            environment = "3";
        } else if (mDmmOlgIdSetting.isDevelop()) {
            environment = "2";
        }

        mAuthAgent = DmmOlgIdAuthAgent.Creator.createInstance(
                context,
                redirectUri,
                mDmmOlgIdSetting.getAuthenticationClientID(),
                mDmmOlgIdSetting.getAuthenticationClientSecret(),
                environment, isSandbox()
        );

        OAuthConsumer consumer = new DefaultOAuthConsumer(
                mDmmOlgIdSetting.getConsumerKey(),
                mDmmOlgIdSetting.getConsumerSecret());
        consumer.setSigningStrategy(new DmmSigningStrategy());

        SSLSocketFactory sslSocketFactory;

        // True unless the setting is production and not sandbox, which covers sandbox, staging and
        // develop setups.
        boolean isSelfSignedCertificate;
        if (mDmmOlgIdSetting.isProduction() && !isSandbox()) {
            isSelfSignedCertificate = false;
        } else {
            isSelfSignedCertificate = true;
        }

        // The default factory is kept when the flag is false, and also when building the custom
        // context throws, since the catch only prints the exception.
        sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

        if (isSelfSignedCertificate) {
            try {
                SSLContext sslContext = SSLContext.getInstance("SSL");
                X509TrustManager[] tmArr = {
                        new DmmSelfSignedCertificateTrustManager()
                };
                sslContext.init(null, tmArr, null);
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
        }

        // Initializes the shared request queue with the signing consumer, the chosen socket
        // factory and the inverse of the flag; getOlgId and requestValidateOlgId later send their
        // requests through this queue.
        DmmOlgIdOAuthRequestQueue.initializeInstance(
                consumer,
                sslSocketFactory,
                !isSelfSignedCertificate);

        mUserCheckRequestHelper = new DmmUserCheckRequestCreatedHelper(
                mDmmOlgIdEndpoint.getProfileRegisteredCheckURL()
        );
    }

    /**
     * Checks that a VIEW intent for the redirect URI resolves to DmmOlgIdAuthFragmentActivity as
     * declared in the manifest, and throws DmmOlgIdInitializeException otherwise.
     */
    private static void validateOpenAPIRedirectURI(Context context, String redirectURL) {
        final Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(redirectURL)
        );
        if (!Util.isDefinedSpecifiedActivityInManifest(context, intent, DmmOlgIdAuthFragmentActivity.class)) {
            throw new DmmOlgIdInitializeException(
                    DmmOlgIdAuthFragmentActivity.class.getName() +
                            " is not defined correctly in AndroidManifest.xml, " +
                            "check <activity> or <intent-filter> tag."
            );
        }
    }

    /**
     * Flattens a two-level XML document into a map: each child of the root element becomes a key,
     * and its text becomes the value. For example, <root><a>x</a><b>y</b></root> yields {a=x,
     * b=y}.
     */
    private static Map<String, String> parseConfigurationXml(XmlResourceParser xml)
            throws XmlPullParserException, IOException {
        Map<String, String> result = new HashMap<>();
        int state;
        // Depth is set to 0 at START_DOCUMENT, so the root element is depth 1 and its direct
        // children are depth 2.
        int depth = -1;
        String nedName = "";

        for (state = xml.getEventType(); state != XmlPullParser.END_DOCUMENT;
             state = xml.next()) {
            if (state == XmlPullParser.START_DOCUMENT) {
                depth = 0;
            } else if (state == XmlPullParser.START_TAG) {
                depth++;
                // Only depth-2 tags change the current key, so text inside deeper tags is stored
                // under the enclosing depth-2 name.
                if (depth == 2) {
                    nedName = xml.getName();
                }

            } else if (state == XmlPullParser.END_TAG) {
                depth--;
            } else if (state == XmlPullParser.TEXT) {
                // Each text event overwrites the value for the current key. Text met before any
                // depth-2 tag is stored under the empty-string key.
                result.put(nedName, xml.getText());
            }
        }
        return result;
    }

    @NonNull
    private static String generateRedirectURLFromPackageName(Context context) {
        StringBuffer sb = new StringBuffer(context.getPackageName().toLowerCase());
        Matcher matcher = PATTERN_PACKAGE_REPLACE.matcher(sb);
        // The buffer is cleared after the matcher has been built over it, so appendReplacement can
        // rebuild the result into the same buffer.
        sb.setLength(0);
        while (matcher.find()) {
            matcher.appendReplacement(sb, REPLACE_PATTERN.get(matcher.group(1)));
        }
        matcher.appendTail(sb);

        matcher = PATTERN_PACKAGE_NAME_TO_REDIRECT_URI.matcher(sb);
        sb = new StringBuffer(matcher.replaceAll(""));
        sb.append("://auth");
        return sb.toString();
    }

    public DmmOlgIdSetting getSetting() {
        return mDmmOlgIdSetting;
    }

    public DmmOlgIdEndpoint getEndpoint() {
        return mDmmOlgIdEndpoint;
    }

    @Override
    public String getSecureID() {
        // Returns null when logged out or when the access token has expired, and only consults the
        // agent otherwise; getUniqueID follows the same rule.
        return isLoggedIn() && !isAccessTokenExpired() ? mAuthAgent.getSecureId() : null;
    }

    @Override
    public String getUniqueID() {
        return isLoggedIn() && !isAccessTokenExpired() ? mAuthAgent.getUniqueId() : null;
    }

    @Override
    public String getApplicationID() {
        return mDmmOlgIdSetting.getApplicationID();
    }

    public DmmOlgIdAuthAgent getAuthAgent() {
        return mAuthAgent;
    }

    @Override
    public boolean isAdult() {
        return mDmmOlgIdSetting.isAdult();
    }

    @Override
    public boolean isSandbox() {
        return mDmmOlgIdSetting.isSandbox();
    }

    @Override
    public boolean isLoggedIn() {
        return mAuthAgent.isLoggedIn();
    }

    @Override
    public void logout() {
        mAuthAgent.logout();
    }


    /**
     * Returns false without sending anything when the user check failed, so the caller can report
     * CheckUserError. Otherwise it queues a validity request carrying user_id and the user check's
     * tokens, returns true, and reports the outcome only through the callback.
     */
    private boolean requestValidateOlgId(DmmUserCheckResponse response, String callbackUrl,
                                         final DmmGetOlgIdCallback callback) {
        if (!response.isSuccess()) {
            return false;
        }

        // Both values are CheckingValidity; progress is used for transport and parse errors,
        // failure for a rejected validity response.
        final DmmGetOlgIdProgress progress = DmmGetOlgIdProgress.CheckingValidity;
        final DmmGetOlgIdProgress failure =
                DmmGetOlgIdProgress.CheckingValidity;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", response.getUserId());

        DmmMakeRequest makeRequest = new DmmMakeRequest(
                getEndpoint().getOlgIdValidityCheckURL(),
                callbackUrl, params,
                response.getSecurityToken(),
                response.getOAuthToken(),
                response.getOAuthTokenSecret(),
                mDmmOlgIdSetting.getOAuthSignaturePublicKey(),
                new DmmMakeRequest.Callback() {

                    @Override
                    public void onParseError(Exception error) {
                        final DmmOlgIdResultImpl result = new DmmOlgIdResultImpl(
                                DmmOlgIdResult.ErrorKind.Unknown , error, progress
                        );
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(DmmOlgIdImpl.this, progress, result);
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error) {
                        final DmmOlgIdResult result;
                        // This local shadows the outer user-check response only inside onError.
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            result = new DmmOlgIdResultImpl(
                                    DmmOlgIdResult.ErrorKind.HttpStatusError,
                                    response.statusCode, error, progress
                            );
                        } else {
                            result = new DmmOlgIdResultImpl(
                                    DmmOlgIdResult.ErrorKind.NetworkError, error, progress
                            );
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(DmmOlgIdImpl.this, progress, result);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(DmmMakeRequestResult result) {

                        // 404 is kept as the reported status when the result has no callback
                        // response.
                        int statusCode = 404;
                        Object body = null;
                        DmmMakeRequestResult.CallbackResponse callbackResponse =
                                result.getCallbackResponse();
                        if (callbackResponse != null) {
                            statusCode = callbackResponse.getCode();
                            body = callbackResponse.getBody();
                        }

                        // A missing callback response, or one that is not successful, is reported
                        // as OlgIdValidityError with the status code and body seen.
                        if (callbackResponse == null || !callbackResponse.isSuccess()) {
                            final DmmOlgIdResultImpl result1 =
                                    new DmmOlgIdResultImpl(
                                            DmmOlgIdResult.ErrorKind.OlgIdValidityError, 0,
                                            statusCode, body
                                    );
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(DmmOlgIdImpl.this, failure, result1);
                                }
                            });
                            return;
                        }

                        // Here response is the outer user-check response, so the success result
                        // carries the user ID that was sent as user_id.
                        final DmmOlgIdResultImpl result1 =
                                new DmmOlgIdResultImpl(response.getUserId(),
                                        statusCode, body);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(DmmOlgIdImpl.this, result1);
                            }
                        });

                    }
                });

        DmmOlgIdOAuthRequestQueue
                .getInstance()
                .add(makeRequest.setRetryPolicy(new DmmOlgIdRetryPolicy()).getRequest());

        return true;
    }

    /**
     * The three precondition checks run in order: login first, then token expiry, then internal
     * session. Each one posts its failure with CheckingProfileRegistered progress and returns
     * before any request is made.
     */
    @Override
    public void getOlgId(DmmGetOlgIdCallback callback, String callbackUrl) {

        callback = validateCallback(callback);

        final DmmGetOlgIdProgress progress = DmmGetOlgIdProgress.CheckingProfileRegistered;

        if (!isLoggedIn()) {
            final DmmOlgIdResultImpl result = new DmmOlgIdResultImpl
                    (DmmOlgIdResult.ErrorKind.RequireLogin, 0, progress);
            final DmmGetOlgIdCallback callback1 = callback;
            // Even early failures are posted rather than called directly, so the callback never
            // runs inside getOlgId itself.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback1.onFailure(DmmOlgIdImpl.this, progress, result);
                }
            });
            return;
        }

        if (mAuthAgent.isAccessTokenExpired()) {
            final DmmOlgIdResultImpl result = new DmmOlgIdResultImpl
                    (DmmOlgIdResult.ErrorKind.AccessTokenExpired, 0, progress);
            final DmmGetOlgIdCallback callback1 = callback;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback1.onFailure(DmmOlgIdImpl.this, progress, result);
                }
            });
            return;
        }

        if (!mAuthAgent.isPublishedIntSession()) {
            final DmmOlgIdResultImpl result = new DmmOlgIdResultImpl
                    (DmmOlgIdResult.ErrorKind.NotPublishedIntSession, 0, progress);
            final DmmGetOlgIdCallback callback1 = callback;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback1.onFailure(DmmOlgIdImpl.this, progress, result);
                }
            });
            return;
        }

        final String finalCallbackUrl = callbackUrl;
        final DmmGetOlgIdCallback callback1 = callback;
        final DmmApiRequest.Callback apiCallback = new DmmApiRequest.Callback() {
            @Override
            public void onSuccess(DmmApiResponse response) {
                if (response instanceof DmmUserCheckResponse) {
                    DmmUserCheckResponse userCheckResponse = (DmmUserCheckResponse) response;
                    if (userCheckResponse.isSuccess()) {
                        // The token and secret are stored on the queue only on success, before
                        // requestValidateOlgId adds the follow-up request to that same queue.
                        DmmOlgIdOAuthRequestQueue.setTokenWithSecret(
                                userCheckResponse.getOAuthToken(),
                                userCheckResponse.getOAuthTokenSecret()
                        );
                    }

                    // A false result means the user check was unsuccessful; its error number is
                    // then reported as CheckUserError.
                    boolean requused = requestValidateOlgId(userCheckResponse,
                            finalCallbackUrl, callback1);
                    if (!requused) {
                        final DmmOlgIdResultImpl result = new DmmOlgIdResultImpl(
                                DmmOlgIdResult.ErrorKind.CheckUserError,
                                userCheckResponse.getErrorNo(), progress
                        );
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback1.onFailure(DmmOlgIdImpl.this, progress, result);
                            }
                        });
                    }

                } else {
                    // Any response type other than DmmUserCheckResponse is reported as Unknown
                    // with code 0.
                    final DmmOlgIdResultImpl result = new DmmOlgIdResultImpl(
                            DmmOlgIdResult.ErrorKind.Unknown, 0, progress
                    );
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback1.onFailure(DmmOlgIdImpl.this, progress, result);
                        }
                    });
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                final DmmOlgIdResult failureResult;
                // A failure with a network response is reported as HttpStatusError with its status
                // code, one without as NetworkError; a null error gives onFailure a null result.
                if (error != null) {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        failureResult = new DmmOlgIdResultImpl(
                                DmmOlgIdResult.ErrorKind.HttpStatusError,
                                response.statusCode, error, progress
                        );
                    } else {
                        failureResult = new DmmOlgIdResultImpl(
                                DmmOlgIdResult.ErrorKind.NetworkError, error, progress
                        );
                    }
                } else {
                    failureResult = null;
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback1.onFailure(DmmOlgIdImpl.this, progress, failureResult);
                    }
                });
            }

            @Override
            public void onParserError(Throwable t) {
                final DmmOlgIdResultImpl result = new DmmOlgIdResultImpl
                        (DmmOlgIdResult.ErrorKind.Unknown, t, progress);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback1.onFailure(DmmOlgIdImpl.this, progress, result);
                    }
                });
            }
        };

        // Reads getUniqueID, which is non-null here because the login and expiry checks above have
        // passed.
        mUserCheckRequestHelper.setUniqueID(getUniqueID());

        // clearAuthToken runs before the user-check request is queued, and setTokenWithSecret runs
        // only after that request succeeds, so this order must be kept.
        DmmOlgIdOAuthRequestQueue.clearAuthToken();
        DmmApiRequest apiRequest = new DmmApiRequest(mUserCheckRequestHelper, apiCallback);
        DmmOlgIdOAuthRequestQueue.getInstance()
                .add(apiRequest.setRetryPolicy(new DmmOlgIdRetryPolicy()).getRequest());
    }

    /**
     * Fails locally with REQUIRE_LOGIN or ACCESS_TOKEN_EXPIRED. Otherwise it asks the auth agent
     * to publish the internal session, and maps the API error code and message to onApiFailure.
     */
    @Override
    public void publishInternalSession(DmmOlgIdAccessTokenCallback callback) {

        callback = validateCallback(callback);
        final DmmOlgIdAccessTokenCallback callback1 = callback;
        final DmmOlgIdAccessTokenCallback.Kind kind =
                DmmOlgIdAccessTokenCallback.Kind.PUBLISH_INT_SESSION;

        if (!isLoggedIn()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback1.onFailure(DmmOlgIdImpl.this, kind,
                            DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
                }
            });
            return;
        }

        if (isAccessTokenExpired()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback1.onFailure(DmmOlgIdImpl.this, kind,
                            DmmOlgIdAccessTokenCallback.ErrorKind.ACCESS_TOKEN_EXPIRED);
                }
            });
            return;
        }

        ApiCallBack apiCallBack = new ApiCallBack() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback1.onSuccess(DmmOlgIdImpl.this, kind);
                    }
                });
            }

            @Override
            public void onFailed(ApiResult apiResult) {
                // The error is read on the calling thread, and only its code and message are used
                // later on the Handler thread.
                final ApiError error = apiResult.getError();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback1.onApiFailure(DmmOlgIdImpl.this, kind, error.getErrorCode(),
                                error.getErrorMessage());
                    }
                });
            }
        };

        mAuthAgent.publishIntSession(apiCallBack);
    }

    /**
     * Unlike publishInternalSession there is no expiry check; the gate is isAbleUpdateAccessToken,
     * and a false result is reported as NO_NEED_UPDATE.
     */
    @Override
    public void updateAccessToken(DmmOlgIdAccessTokenCallback callback) {

        callback = validateCallback(callback);
        final DmmOlgIdAccessTokenCallback callback1 = callback;
        final DmmOlgIdAccessTokenCallback.Kind kind =
                DmmOlgIdAccessTokenCallback.Kind.UPDATE_ACCESS_TOKEN;

        if (!isLoggedIn()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback1.onFailure(DmmOlgIdImpl.this, kind,
                            DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
                }
            });
            return;
        }

        if (!isAbleUpdateAccessToken()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback1.onFailure(DmmOlgIdImpl.this, kind,
                            DmmOlgIdAccessTokenCallback.ErrorKind.NO_NEED_UPDATE);
                }
            });
            return;
        }

        ApiCallBack apiCallBack = new ApiCallBack() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback1.onSuccess(DmmOlgIdImpl.this, kind);
                    }
                });
            }

            @Override
            public void onFailed(ApiResult apiResult) {
                final ApiError error = apiResult.getError();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback1.onApiFailure(DmmOlgIdImpl.this, kind, error.getErrorCode(),
                                error.getErrorMessage());
                    }
                });
            }
        };

        mAuthAgent.updateAccessToken(apiCallBack);
    }

    /**
     * Only login is checked here, so an expired token is still passed to the agent's
     * extendAccessToken.
     */
    @Override
    public void extendAccessTokenExpiration(DmmOlgIdAccessTokenCallback callback) {

        callback = validateCallback(callback);
        final DmmOlgIdAccessTokenCallback callback1 = callback;
        final DmmOlgIdAccessTokenCallback.Kind kind =
                DmmOlgIdAccessTokenCallback.Kind.EXTEND_ACCESS_TOKEN;

        if (!isLoggedIn()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback1.onFailure(DmmOlgIdImpl.this, kind,
                            DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
                }
            });
            return;
        }

        ApiCallBack apiCallBack = new ApiCallBack() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback1.onSuccess(DmmOlgIdImpl.this, kind);
                    }
                });
            }

            @Override
            public void onFailed(ApiResult apiResult) {
                final ApiError error = apiResult.getError();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback1.onApiFailure(DmmOlgIdImpl.this, kind, error.getErrorCode(),
                                error.getErrorMessage());
                    }
                });
            }
        };

        mAuthAgent.extendAccessToken(apiCallBack);
    }

    @Override
    public boolean isAccessTokenExpired() {
        return mAuthAgent.isAccessTokenExpired();
    }

    @Override
    public boolean isAbleUpdateAccessToken() {
        return mAuthAgent.isAbleUpdateAccessToken();
    }

    @Override
    public Date getAccessTokenExpirationDate() {
        return mAuthAgent.getAccessTokenExpirationDate();
    }

    /**
     * Returns true when the login activity was started, or false without starting anything when
     * already logged in.
     */
    @Override
    public boolean login(Activity activity) {
        if (!isLoggedIn()) {
            mAuthAgent.startLoginActivity(activity);
            return true;
        }
        return false;
    }

    @Override
    public boolean registerUser(Activity activity) {
        if (!isLoggedIn()) {
            mAuthAgent.startRegisterActivity(activity);
            // The register activity is started even in sandbox, but the method returns false
            // there.
            return !isSandbox();
        }
        return false;
    }

    @Override
    public boolean registerProfile(Activity activity) {
        // Needs both a login and a published internal session; otherwise nothing is started and
        // false is returned.
        if (!isLoggedIn() || !mAuthAgent.isPublishedIntSession()) {
            return false;
        }
        Intent intent = new Intent(activity, DmmOlgIdProfileRegisterWebViewActivity.class);
        // Started for a result with this fixed request code, so the calling activity's
        // onActivityResult receives the outcome under it.
        activity.startActivityForResult(intent, 374016);
        return !isSandbox();
    }


    /**
     * Replaces a null callback with the shared no-op, so later posted calls can invoke it
     * unconditionally.
     */
    private static DmmGetOlgIdCallback validateCallback(DmmGetOlgIdCallback callback) {
        if (callback == null) {
            callback = EMPTY_OLGID_CALLBACK;
        }

        return callback;
    }

    /**
     * Overload for access-token callbacks, using the same null-to-no-op rule.
     */
    private static DmmOlgIdAccessTokenCallback validateCallback(
            DmmOlgIdAccessTokenCallback callback) {
        if (callback == null) {
            callback = EMPTY_ACCESS_TOKEN_CALLBACK;
        }

        return callback;
    }
}
