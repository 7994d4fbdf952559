package com.galratix.android.sdk.olgid;

import android.app.Activity;
import android.content.Context;

import com.galratix.android.sdk.olgid.error.DmmOlgIdUninitializedException;

import java.util.Date;

/**
 * DMM OLG IDを取得するためのクラス。<br />
 * <br />
 * デベロッパーセンターの認証情報は必要だが、SNS等へのアクセストークンがなくとも<br />
 * DMM OLG IDを取得することが可能。<br />
 * ユーザー登録・ログインを促す画面を表示可能。<br />
 */
public abstract class DmmOlgId {

    /**
     * ログイン or 登録画面<br />
     * から返ってきた結果をハンドリングするためのリクエストコード
     */
    public static final int REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY = 975914;

    /**
     * プロフィール登録画面から返ってきた結果をハンドリングするためのリクエストコード
     */
    public static final int REQUEST_REGISTER_PROFILE_ACTIVITY = 374016;

    /**
     * ログインor登録画面からResultが返ってくる際のResultコード
     */
    public static final int RESULT_CODE_LOGIN_REGISTER_NG = 238499;

    /**
     * ユーザー登録しようとした際、エラーが起きたときのResultコード
     */
    public static final int RESULT_CODE_REGISTER_PROFILE_NG = 570534;

    /**
     * ユーザー登録しようとした際、エラーが起きたときのエラー種別(同意チェックエラー)
     */
    public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_USER_CHECK = "user_check";

    /**
     * ユーザー登録しようとした際、エラーが起きたときのエラー種別(既に登録されている)
     */
    public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_ALREADY_REGISTERED = "already_register";

    /**
     * ユーザー登録しようとした際、エラーが起きたときのエラー種別(HTTPステータスエラー)
     */
    public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_HTTP_STATUS = "http_status";

    /**
     * ユーザー登録しようとした際、エラーが起きたときのエラー種別(ネットワーク系)
     */
    public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_NETWORK = "network";

    /**
     * ユーザー登録しようとした際、エラーが起きたときのエラー種別(予期せぬエラー等Unknown系)
     */
    public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_UNKNOWN_ERROR = "unknown";

    /**
     * ユーザー登録しようとした際、エラーが起きたときのエラー種別(致命的エラー)
     */
    public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_FATAL_ERROR = "fatal_error";

    /**
     * Written only by the synchronized initializeSDK overloads, and read by getInstance without
     * taking the class lock.
     */
    private static DmmOlgId sInstance;

    /**
     * Initialize SDK by xml file setting.<br />
     * <br />
     * en:initialize SDK.<br />
     * ja:SDKを初期化します。<br />
     *
     * @param context application of context (getApplicationContext)
     * @param resource xml file resource id (R.xml.configuration)
     */
    public static synchronized void initializeSDK(final Context context, final int resource) {
        // Only the first initialization takes effect. Later calls with another resource or other
        // params are ignored without any error, so the configuration cannot be changed once set.
        if (sInstance == null) {
            // The concrete implementation is created here. Until then getInstance throws.
            sInstance = new DmmOlgIdImpl(context, resource);
        }
    }

    /**
     * initialize SDK by params.<br />
     * <br />
     * en:initialize SDK.<br />
     * ja:初期化します。<br />
     *
     * @param context application of context
     *            (getApplicationContext)
     * @param applicationID set application id.
     * @param consumerKey set consumer key.
     * @param consumerSecret set consumer secret.
     * @param authenticationClientID set authentication client id.
     * @param authenticationClientSecret set authentication client secret.
     * @param authenticationRedirectURL set authentication redirect url.
     * @param environment app environment.
     * @param developmentMode this argument specifies the mode of SDK working.
     *                        To use this SDK in sandbox mode, pass this argument as 'sandbox'.
     *                        For the production builds, pass it as null.
     */
    public static synchronized void initializeSDK(final Context context,
            final String applicationID,
            final String consumerKey,
            final String consumerSecret,
            final String authenticationClientID,
            final String authenticationClientSecret,
            final String authenticationRedirectURL,
            final String environment,
            final String developmentMode) {

        // Forwards with a null signature public key. The first-call-wins rule of the full overload
        // applies here as well.
        initializeSDK(context,
                applicationID,
                consumerKey,
                consumerSecret,
                authenticationClientID,
                authenticationClientSecret,
                authenticationRedirectURL,
                environment,
                developmentMode,
                null);
    }

    /**
     * initialize SDK by params.<br />
     * <br />
     * en:initialize SDK.<br />
     * ja:初期化します。<br />
     *
     * @param context application of context
     *            (getApplicationContext)
     * @param applicationID set application id.
     * @param consumerKey set consumer key.
     * @param consumerSecret set consumer secret.
     * @param authenticationClientID set authentication client id.
     * @param authenticationClientSecret set authentication client secret.
     * @param authenticationRedirectURL set authentication redirect url.
     * @param environment app environment.
     * @param developmentMode this argument specifies the mode of SDK working.
     *                        To use this SDK in sandbox mode, pass this argument as 'sandbox'.
     *                        For the production builds, pass it as null.
     * @param oauthSignaturePublicKey oauth signature public key for check oauth signatures.
     */
    public static synchronized void initializeSDK(final Context context,
            final String applicationID,
            final String consumerKey,
            final String consumerSecret,
            final String authenticationClientID,
            final String authenticationClientSecret,
            final String authenticationRedirectURL,
            final String environment,
            final String developmentMode,
            final String oauthSignaturePublicKey) {

        // Same first-call-wins rule as the XML overload. Once any overload has created the
        // instance, these arguments are discarded.
        if (sInstance == null) {
            sInstance = new DmmOlgIdImpl(context,
                    applicationID,
                    consumerKey,
                    consumerSecret,
                    authenticationClientID,
                    authenticationClientSecret,
                    authenticationRedirectURL,
                    environment,
                    developmentMode,
                    oauthSignaturePublicKey);
        }
    }

    /**
     * 初期化済みのSDKオブジェクトを取得します。<br />
     *
     * @return SDKオブジェクト
     * @throws DmmOlgIdUninitializedException SDKが初期化されていない場合
     */
    public static DmmOlgId getInstance() {
        // Throws instead of returning null, so every caller must run after initializeSDK.
        // DmmOlgIdApplication.onCreate is one place that guarantees this.
        if (sInstance == null) {
            throw new DmmOlgIdUninitializedException(DmmOlgId.class.getSimpleName()
                    + " is not initialized.");
        } else {
            // Always the instance from the first successful initializeSDK call.
            return sInstance;
        }
    }

    /**
     * SDKにセットした applicationID を取得します。<br />
     *
     * @return applicationID
     */
    public abstract String getApplicationID();

    /**
     * 暗号化されたユーザーIDを取得します。<br />
     *
     * @return SecureID
     */
    public abstract String getSecureID();

    /**
     * 暗号化される前のユーザーIDを取得します。
     *
     * @return 暗号化される前のユーザー識別文字列
     */
    public abstract String getUniqueID();

    /**
     * 未成年の登録を制限するフラグを取得します。<br />
     *
     * @return isAdultFlag
     */
    public abstract boolean isAdult();

    /**
     * SDKを利用して、ユーザーが端末にログインしているかを取得します。
     *
     * @return true...login, false...logout
     */
    public abstract boolean isLoggedIn();

    /**
     * アクセストークンが更新できる状態にあるかを取得します。<br />
     *
     * @return true...更新可能
     *         <br />
     *         false...更新不可
     */
    public abstract boolean isAbleUpdateAccessToken();

    /**
     * アクセストークンが期限切れしているかを取得します。
     *
     * @return true...expired, false...not expired
     */
    public abstract boolean isAccessTokenExpired();

    /**
     * 端末に保存されているアクセストークンの期限切れ日時を取得します。<br />
     *
     * @return アクセストークンの期限切れ日時。
     */
    public abstract Date getAccessTokenExpirationDate();

    /**
     * アクセストークンを更新します。<br />
     * 結果は <code>DmmOlgIdAccessTokenCallback</code> によって通知されます。<br />
     *
     * @param callback 処理結果の通知を受け取るリスナーを設定します。
     */
    public abstract void updateAccessToken(DmmOlgIdAccessTokenCallback callback);

    /**
     * アクセストークンを延長します。<br />
     * 結果は <code>DmmOlgIdAccessTokenCallback</code> によって通知されます。<br />
     *
     * @param callback 処理結果の通知を受け取るリスナーを設定します。
     */
    public abstract void extendAccessTokenExpiration(DmmOlgIdAccessTokenCallback callback);

    /**
     * アクセストークンを取得します。
     */
    public abstract void publishInternalSession(DmmOlgIdAccessTokenCallback callback);

    /**
     * DMMログインしているユーザのOLG IDを取得します。
     *
     * @param callback 処理結果の通知を受け取るインスタンスを設定します。<br />
     * @param callbackUrl サーバサイドのOLG ID有効性確認のコールバック先のUrlを設定します。<br />
     */
    public abstract void getOlgId(DmmGetOlgIdCallback callback, String callbackUrl);

    /**
     * ログインorユーザー登録画面の呼び出し<br />
     *
     * @param activity 呼び出し元アクティビティ
     * @return boolean
     */
    public abstract boolean login(Activity activity);

    /**
     * ユーザー登録画面の呼び出し<br />
     * <br />
     * REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY コードで結果を受け取って下さい。<br />
     *
     * @param activity 呼び出し元アクティビティ
     * @return boolean
     */
    public abstract boolean registerUser(Activity activity);

    /**
     * プロフィール登録画面に画面遷移するActivityを呼び出す。<br />
     * <br />
     * REQUEST_REGISTER_PROFILE_ACTIVITY コードで結果を受け取って下さい。<br />
     *
     * @param activity 呼び出し元アクティビティ
     * @return boolean
     */
    public abstract boolean registerProfile(Activity activity);

    /**
     * ログアウト処理を実行<br />
     */
    public abstract void logout();

    /**
     * Sandboxモードで動作しているかを取得します。<br />
     *
     * @return Sandboxモードの場合は true
     */
    public abstract boolean isSandbox();

}
