package com.galratix.android.sdk.olgid.auth;

import android.app.Activity;
import android.content.Context;

import com.galratix.android.sdk.olgid.auth.sandbox.DmmOlgIdSandboxAuthAgent;
import com.galratix.doa.async.ApiCallBack;

import java.util.Date;

/**
 * Common contract for the release and sandbox agents. Callers get one through Creator and should
 * not depend on which one they got, because the sandbox agent stubs most token operations.
 */
public interface DmmOlgIdAuthAgent {

    /**
     * <p>本番環境を指定する為の文字列を示します</p>
     */
    String ENVIRONMENT_PRODUCTION = "0";

    /**
     * <p>テスト環境を指定する為の文字列を示します</p>
     */
    String ENVIRONMENT_STAGING = "3";

    /**
     * <p>開発環境を指定する為の文字列を示します</p>
     */
    String ENVIRONMENT_DEVELOPMENT = "2";


    /**
     * @param activity
     * 呼び出し元Activity
     */
    void startLoginActivity(Activity activity);

    /**
     * @param activity
     *      DMMオンラインゲームアプリ登録画面が{@link DmmOlgIdAuthAgent}内部から呼び出されるのにあわせて<br>
     *      Activity終了時に{@link Activity#onActivityResult(int, int, Intent)}が呼び出されるため、<br>
     *      呼び出し元の{@link Activity}を渡す必要があります。
     */
    void startRegisterActivity(Activity activity);
    
    /**
     * ログイン状態を取得します。
     * @return
     * アクセス・トークンの有効期限に依らずアクセス・トークンが存在すれば「true」、そうでなければ「false」を返却します。
     */
    boolean isLoggedIn();
    
    /**
     * Ends the session. The release agent also clears the stored user hash. The sandbox agent
     * blanks its saved IDs instead.
     */
    void logout();

    /**
     * 内部用セッションが発行済みかどうかをチェックします。
     * @return
     * 内部用セッションの発行状態
     */
    boolean isPublishedIntSession();

    /**
     * The result arrives through the callback. The sandbox agent reports success immediately
     * without doing any work.
     */
    void publishIntSession(ApiCallBack callback);

    /**
     * The result arrives through the callback. The sandbox agent reports an empty success instead.
     */
    void updateAccessToken(ApiCallBack callback);

    /**
     * アクセストークンの延命を行います。<br>
     * ログインしていない場合は何も行いません。
     *
     * @param callback 処理結果を通知するコールバック
     */
    void extendAccessToken(ApiCallBack callback);

    /**
     * アクセストークンが有効期限切れかどうかを確認します。<br/>
     * （アクセストークンを取得していない場合はtrueとみなします）
     * @return 有効期限切れの場合、またはアクセストークンが無い場合にtrueが返されます。
     */
    boolean isAccessTokenExpired();

    /**
     * アクセストークンを更新できるかを確認します。
     * @return 有効期限が1時間未満の場合にTRUEが返されます。そうでない場合、またはアクセストークンが無い場合はFalseです。
     * @see #isAccessTokenExpired
     */
    boolean isAbleUpdateAccessToken();

    /**
     * アクセストークンの有効期限を取得します。
     * @return アクセストークンの有効期限
     */
    Date getAccessTokenExpirationDate();
    
    /**<p>アクセストークンを取得します。</p>
     * <p>
     * アクセストークンの有効期限は{@link #getAccessTokenExpirationDate()}で確認し、<br/>
     * 必要に応じて{@link #updateAccessToken(ApiCallBack)}で更新してください。
     * </p>
     * @return アクセストークン（無い場合はnull）
     */
    String getAccessToken();

    /**
     * DOA固有の値を取得します。
     * @return DOA固有値
     */
    String getUniqueId();

    /**
     * DOA固有のシークレット値を取得します。
     * @return DOA固有のシークレット値
     */
    String getSecureId();
    
    /**
     * 現在のユーザーIDからユーザーハッシュ値を再生成して保存します。<br/>
     * ユーザーIDが取得できない場合は空文字を保存します。
     */
    void refreshUserHash();
    
    /**<p>保存されているユーザーハッシュ値を取得します。</p>
     * <p>ログアウト時には {@link #clearUserHash()} で破棄されます。</p>
     * @return ユーザーに一意となるハッシュ値（保存されていない場合は空文字）
     */
    String getUserHash();

    /**
     * The release agent overwrites the stored hash with an empty string, so getUserHash returns ""
     * afterwards. The sandbox agent does nothing here.
     */
    void clearUserHash();
    
    /**
     * ユーザーを一意に識別するIDを取得します
     * @return ユーザーID
     */
    String getUserId();
    
    /**
     * Factory that hides the concrete agents; the release class is package-private and is reached
     * only through here.
     */
    public static class Creator {
        /**
         * {@link DmmOlgIdAuthAgent}インスタンスを作成します。
         * @param context Context
         * @param applicationId DOAAgentに渡すアプリケーションID
         * @param applicationKey DOAAgentに渡すアプリケーションキー
         * @param applicationSecret DOAAgentに渡すアプリケーションシークレット
         * @param applicationName DOAAgentに渡すアプリケーション名
         * @param sandbox サンドボックスを利用する場合はtrue
         * @return サンドボックス用または本番環境用の{@link DmmOlgIdAuthAgent}インスタンス
         */
        public static DmmOlgIdAuthAgent createInstance(Context context,
                                                       String applicationId,
                                                       String applicationKey,
                                                       String applicationSecret,
                                                       String applicationName,
                                                       boolean sandbox) {

            // Both branches return process-wide singletons, so the credentials take effect only on
            // the first release-mode call. Later calls get the existing instance whatever values
            // they pass. The sandbox branch ignores the credentials.
            return sandbox ?
                    DmmOlgIdSandboxAuthAgent.getInstance(context) :
                    DmmOlgIdReleaseAuthAgent.getInstance(
                            context, applicationId, applicationKey, applicationSecret, applicationName);

        }        
    }
}
