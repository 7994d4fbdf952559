package com.galratix.android.sdk.olgid;

import android.app.Application;

/**
 * DMM OLG IDのSDKアプリケーションクラス<br />
 * <br />
 * 各getterをオーバーライドし、コンシューマキーやシークレットキーを設定することによって<br />
 * SDKの初期化処理を行います。<br />
 * <br />
 * XMLファイルでSDKの初期化を実現する場合は<br />
 * '{@link #isUseConfigurationXML() isUseConfigurationXML()}':'{@code true}'、<br />
 * '{@link #getConfigurationXMLResourceID() getConfigurationXMLResourceID()}':'R.xml.configuration'<br />
 * と記載ください。<br />
 */
public abstract class DmmOlgIdApplication extends Application {

    @Override
    public void onCreate() {
        // super.onCreate runs first, as the platform expects. The SDK is then initialized before
        // any Activity is created, so getInstance is usable from activities.
        super.onCreate();

        // With XML configuration every credential getter below is skipped. Without it,
        // getConfigurationXMLResourceID is never called.
        if (isUseConfigurationXML()) {
            DmmOlgId.initializeSDK(this,
                    getConfigurationXMLResourceID());
        } else {
            // This path uses the overload without a signature public key, so that key is always
            // null when initialized from getters.
            DmmOlgId.initializeSDK(
                    this,
                    getApplicationID(),
                    getConsumerKey(),
                    getConsumerSecret(),
                    getClientID(),
                    getClientSecret(),
                    getRedirectURL(),
                    getBuildEnvironment(),
                    getDevelopmentMode()
            );
        }
    }

    /**
     * SDKのセットアップ情報をXML形式で記述する場合は'{@code true}'<br />
     * SDKの初期化処理をコードに書く場合は '{@code false}'<br />
     *
     * @return セットアップ情報をXML形式で記述する場合は'{@code true}'<br />
     *         コードに書く場合、'{@code false}'
     */
    protected abstract boolean isUseConfigurationXML();

    /**
     * 実装クラスで指定する。<br />
     * XMLファイルのリソースIDを指定する。<br />
     *
     * @return XMLファイルを使用する場合: リソースID
     */
    protected abstract int getConfigurationXMLResourceID();

    /**
     * Overrideして、アプリケーションIDをSDKに設定する。
     *
     * @return アプリケーションID
     */
    protected abstract String getApplicationID();

    /**
     * Overrideして、コンシューマキーをSDKに設定する。
     *
     * @return コンシューマキー
     */
    protected abstract String getConsumerKey();

    /**
     * Overrideして、コンシューマシークレットキーをSDKに設定する。
     *
     * @return コンシューマシークレットキー
     */
    protected abstract String getConsumerSecret();

    /**
     * Overrideして、認証用クライアントIDをSDKに設定する。<br />
     *
     * @return 認証用クライアントID
     */
    protected abstract String getClientID();

    /**
     * Overrideして、認証用クライアントシークレットをSDKに設定する。<br />
     *
     * @return 認証用クライアントシークレット
     */
    protected abstract String getClientSecret();

    /**
     * Overrideして、認証用のリダイレクトUrlをSDKに設定する。<br />
     *
     * @return 認証用のリダイレクトUrl
     */
    protected abstract String getRedirectURL();

    /**
     * Overrideして、SDKが動作するモードを設定する。<br />
     *
     * @return sandbox : sandbox mode <br />
     *         <br />
     *         null : production mode
     */
    protected String getDevelopmentMode() {
        // Per the return doc, null selects production mode. Return "sandbox" to use sandbox mode.
        return null;
    }

    /**
     * Overrideして、APIリクエストの環境を設定する。<br />
     *
     * @return prod : production.
     *         <br />
     *         stg : staging.
     *         <br />
     *         dev : development.
     */
    protected String getBuildEnvironment() {
        // Null default. The documented values are prod, stg and dev.
        return null;
    }

}
