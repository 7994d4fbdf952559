/*
 * Chooses between two fixed sets of service URLs, production or sandbox, through a static factory
 * that returns the matching private subclass with the application ID attached. The validity-check
 * and registered-check URLs are constants in each set. The two profile registration URLs are built
 * at call time by appending the application ID to a base. Both sets use the same profile bases and
 * differ only in the other two URLs.
 */
package com.galratix.android.sdk.olgid.net;

/**
 * エンドポイントURLを返す。
 *
 */
public abstract class DmmOlgIdEndpoint {
    
    /**
     * Set by getEndpoint after construction rather than in a constructor; it is protected so both
     * subclasses can append it.
     */
    protected String mApplicationID;
    
    public static DmmOlgIdEndpoint getEndpoint(
            boolean isSandbox, String applicationID) {
        DmmOlgIdEndpoint dmmOlgIdEndpoint = null;
        if (isSandbox) {
            dmmOlgIdEndpoint = new Sandbox();
        } else {
            dmmOlgIdEndpoint = new Production();
        }
        // Assigned on both branches, so every returned endpoint carries the caller's ID. A null ID
        // would be appended as the text "null" by string concatenation.
        dmmOlgIdEndpoint.mApplicationID = applicationID;
        
        return dmmOlgIdEndpoint;
    }

    public abstract String getProfileRegisteredCheckURL();
    
    public abstract String getOlgIdValidityCheckURL();
    
    public abstract String getProfileGeneralURL();
    
    public abstract String getProfileAdultURL();
    
    private static final class Production extends DmmOlgIdEndpoint{
        
        /**
         * The base ends in "app_id/", so the ID appended by getProfileGeneralURL forms the last
         * path segment.
         */
        private static final String PROFILE_GENERAL_URL =
                "http://sp.sdk.example/netgameapp/regist/index/app_id/";
        private static final String PROFILE_ADULT_URL =
                "http://sp-adult.sdk.example/netgameapp/regist/index/app_id/";
        private static final String OLGID_VALIDITY_CHECK_URL =
                "https://osapi.sdk.example/gadgets/makeRequest";
        private static final String PROFILE_REGISTERED_CHECK_URL =
                "https://www.portal.example/service/freegame/-/app/=/env=develop/";
        
        /**
         * @return PROFILE_REGISTERED_CHECK_URL
         */
        @Override
        public String getProfileRegisteredCheckURL() {
            return PROFILE_REGISTERED_CHECK_URL;
        }
        
        /**
         * @return OLGID_VALIDITY_CHECK_URL
         */
        @Override
        public String getOlgIdValidityCheckURL() {
            return OLGID_VALIDITY_CHECK_URL;
        }
        
        /**
         * @return PROFILE_GENERAL_URLにアプリケーションIDを付加したURL
         */
        @Override
        public String getProfileGeneralURL() {
            // For example, application ID "123" yields this base URL followed directly by "123".
            return PROFILE_GENERAL_URL + mApplicationID;
        }
        
        /**
         * @return PROFILE_ADULT_URLにアプリケーションIDを付加したURL
         */
        @Override
        public String getProfileAdultURL() {
            return PROFILE_ADULT_URL + mApplicationID;
        }
    }
    
    /**
     * Same profile bases as Production; only the validity-check and registered-check URLs point
     * elsewhere.
     */
    private static final class Sandbox extends DmmOlgIdEndpoint{
        private static final String PROFILE_GENERAL_URL =
                "http://sp.sdk.example/netgameapp/regist/index/app_id/";
        private static final String PROFILE_ADULT_URL =
                "http://sp-adult.sdk.example/netgameapp/regist/index/app_id/";
        private static final String OLGID_VALIDITY_CHECK_URL =
                "http://sbx-osapi.sdk.example/gadgets/makeRequest";
        private static final String PROFILE_REGISTERED_CHECK_URL =
                "http://sba-netgame.sdk.example/sp/api/android/";
        
        /**
         * @return PROFILE_REGISTERED_CHECK_URL
         */
        @Override
        public String getProfileRegisteredCheckURL() {
            return PROFILE_REGISTERED_CHECK_URL;
        }
        
        /**
         * @return OLGID_VALIDITY_CHECK_URL
         */
        @Override
        public String getOlgIdValidityCheckURL() {
            return OLGID_VALIDITY_CHECK_URL;
        }
        
        /**
         * @return PROFILE_GENERAL_URLにアプリケーションIDを付加したURL
         */
        @Override
        public String getProfileGeneralURL() {
            return PROFILE_GENERAL_URL + mApplicationID;
        }
        
        /**
         * @return PROFILE_ADULT_URLにアプリケーションIDを付加したURL
         */
        @Override
        public String getProfileAdultURL() {
            return PROFILE_ADULT_URL + mApplicationID;
        }
        
    }
}
