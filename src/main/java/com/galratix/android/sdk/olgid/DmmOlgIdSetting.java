/*
 * Turns a map of configuration entries into validated SDK settings. The constructor reads the
 * development mode and environment first, because the sandbox flag decides whether loadKey picks
 * the Sandbox or Production key names. initialize then looks up the credentials under those names,
 * and validate throws DmmOlgIdInitializeException for the first required value that is missing.
 * The environment falls back to "prod" for anything but "stg" or "dev", and mIsAdult is never
 * assigned here, so it stays false.
 */
package com.galratix.android.sdk.olgid;

import com.galratix.android.sdk.olgid.error.DmmOlgIdInitializeException;

import java.io.Serializable;
import java.util.Map;

class DmmOlgIdSetting implements Serializable {

    private static final long serialVersionUID = -3012653047308248473L;

    /**
     * Set only by loadKey during construction; being transient, it is not written when the object
     * is serialized.
     */
    private transient Key mConfigurationKey = null;

    private String mApplicationID;

    private String mConsumerKey;

    private String mConsumerSecret;

    private String mAuthenticationClientID;

    private String mAuthenticationClientSecret;

    private String mOAuthSignaturePublicKey;

    private boolean mIsSandbox = false;

    private boolean mIsAdult = false;

    private String mEnvironment;

    public DmmOlgIdSetting(Map<String, String> configurations) throws DmmOlgIdInitializeException {
        // equalsIgnoreCase returns false for a null argument, so a missing entry means production
        // mode, while "Sandbox" or "SANDBOX" both enable sandbox mode.
        String dev = configurations.get(Key.DevelopmentMode.Key);
        mIsSandbox = Key.DevelopmentMode.Values.SANDBOX.equalsIgnoreCase(dev);

        String env = configurations.get(Key.EnvironmentMode.Key);
        // The stored value keeps its original case: "STG" is kept as "STG" and isStaging still
        // returns true, while "qa" or a missing entry becomes "prod".
        if (Key.EnvironmentMode.Values.STAGING.equalsIgnoreCase(env)
                || Key.EnvironmentMode.Values.DEVELOPMENT.equalsIgnoreCase(env)) {
            mEnvironment = env;
        } else {
            mEnvironment = Key.EnvironmentMode.Values.PRODUCTION;
        }

        // Optional: it is read from a fixed key in both modes and is not validated, so it may be
        // null.
        mOAuthSignaturePublicKey = configurations.get(Key.OAuthSignaturePublicKey.Key);

        // loadKey must run before initialize, which reads the credential key names from
        // mConfigurationKey.
        loadKey();
        initialize(configurations);
    }

    private void loadKey() {
        if (mIsSandbox) {
            mConfigurationKey = new Sandbox();
        } else {
            mConfigurationKey = new Production();
        }
    }

    private void initialize(Map<String, String> configurations) throws DmmOlgIdInitializeException {
        // In sandbox mode the client ID and client secret key names are null, so those two lookups
        // use a null key.
        mApplicationID = configurations.get(mConfigurationKey.getApplicationID());
        mConsumerKey = configurations.get(mConfigurationKey.getConsumerKey());
        mConsumerSecret = configurations.get(mConfigurationKey.getConsumerSecret());
        mAuthenticationClientID = configurations.get(mConfigurationKey.getAuthenticationClientId());
        mAuthenticationClientSecret = configurations.get(mConfigurationKey
                .getAuthenticationClientSecret());

        validate();
    }

    /**
     * Only null is rejected, so an empty string passes; the checks run in this order and the first
     * failure stops construction.
     */
    private void validate() throws DmmOlgIdInitializeException {
        if (mApplicationID == null) {
            throw new DmmOlgIdInitializeException(
                    "Application ID is not set, check your Configuration XML.");
        }

        if (mConsumerKey == null) {
            throw new DmmOlgIdInitializeException(
                    "Consumer Key is not set, check your Configuration XML.");
        }

        if (mConsumerSecret == null) {
            throw new DmmOlgIdInitializeException(
                    "Consumer Secret is not set, check your Configuration XML.");
        }

        // Sandbox mode has no client ID or secret key names, so these two checks apply only in
        // production mode.
        if (!mIsSandbox && mAuthenticationClientID == null) {
            throw new DmmOlgIdInitializeException(
                    "Authentication Client ID is not set, check your Configuration XML.");
        }

        if (!mIsSandbox && mAuthenticationClientSecret == null) {
            throw new DmmOlgIdInitializeException(
                    "Authentication Client Secret is not set, check your Configuration XML.");
        }
    }

    public String getApplicationID() {
        return mApplicationID;
    }

    public String getConsumerKey() {
        return mConsumerKey;
    }

    public String getConsumerSecret() {
        return mConsumerSecret;
    }

    public String getAuthenticationClientID() {
        return mAuthenticationClientID;
    }

    public String getAuthenticationClientSecret() {
        return mAuthenticationClientSecret;
    }

    public String getOAuthSignaturePublicKey() {
        return mOAuthSignaturePublicKey;
    }

    public boolean isSandbox() {
        return mIsSandbox;
    }

    public boolean isAdult() {
        return mIsAdult;
    }

    public String getEnvironment() {
        return mEnvironment;
    }

    /**
     * mEnvironment is always "stg", "dev" or "prod" ignoring case, so exactly one of isStaging,
     * isDevelop and isProduction returns true.
     */
    public boolean isStaging() {
        return Key.EnvironmentMode.Values.STAGING.equalsIgnoreCase(mEnvironment);
    }

    public boolean isDevelop() {
        return Key.EnvironmentMode.Values.DEVELOPMENT.equalsIgnoreCase(mEnvironment);
    }

    public boolean isProduction() {
        return Key.EnvironmentMode.Values.PRODUCTION.equalsIgnoreCase(mEnvironment);
    }

    /**
     * Key names used when the development mode is "sandbox"; it supplies no names for the client
     * ID and secret.
     */
    static final class Sandbox implements DmmOlgIdSetting.Key {

        public static final String APP_ID = "appIdSandbox";

        public static final String CONSUMER_KEY = "consumerKeySandbox";

        public static final String CONSUMER_SECRET = "consumerSecretSandbox";

        @Override
        public String getApplicationID() {
            return APP_ID;
        }

        @Override
        public String getConsumerKey() {
            return CONSUMER_KEY;
        }

        @Override
        public String getConsumerSecret() {
            return CONSUMER_SECRET;
        }

        @Override
        public String getAuthenticationClientId() {
            return null;
        }

        @Override
        public String getAuthenticationClientSecret() {
            return null;
        }
    }

    /**
     * Key names used outside sandbox mode, including the client ID and secret that validate
     * requires there.
     */
    static final class Production implements DmmOlgIdSetting.Key {

        public static final String APP_ID = "appId";

        public static final String CONSUMER_KEY = "consumerKey";

        public static final String CONSUMER_SECRET = "consumerSecret";

        public static final String AUTHENTICATION_CLIENT_ID = "authenticationClientId";

        public static final String AUTHENTICATION_CLIENT_SECRET = "authenticationClientSecret";

        @Override
        public String getApplicationID() {
            return APP_ID;
        }

        @Override
        public String getConsumerKey() {
            return CONSUMER_KEY;
        }

        @Override
        public String getConsumerSecret() {
            return CONSUMER_SECRET;
        }

        @Override
        public String getAuthenticationClientId() {
            return AUTHENTICATION_CLIENT_ID;
        }

        @Override
        public String getAuthenticationClientSecret() {
            return AUTHENTICATION_CLIENT_SECRET;
        }
    }

    /**
     * Names of the configuration entries to look up; the nested interfaces hold the keys and
     * values read the same way in both modes.
     */
    interface Key {

        String getApplicationID();

        String getConsumerKey();

        String getConsumerSecret();

        String getAuthenticationClientId();

        String getAuthenticationClientSecret();

        interface DevelopmentMode {
            String Key = "developmentMode";

            interface Values {
                String SANDBOX = "sandbox";
            }
        }

        interface EnvironmentMode {
            String Key = "environment";

            interface Values {
                String PRODUCTION = "prod";
                String STAGING = "stg";
                String DEVELOPMENT = "dev";
            }
        }

        interface OAuthSignaturePublicKey {
            String Key = "oauthSignaturePublicKey";
        }
    }
}
