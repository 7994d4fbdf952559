package com.galratix.android.api.usercheck;

import com.galratix.android.api.DmmApiResponse;

import java.util.Map;

/**
 * Reply of the user check: for a user with a profile for this app, the OLG ID (user_id) and the
 * OAuth token, secret and security token that the OLG ID validity request is made with.
 */
public class DmmUserCheckResponse extends DmmApiResponse {

    protected DmmUserCheckResponse(String resultCode, Map<String, Object> resultJson, Integer errorNo,
                                   String errorMessage) {
        super(resultCode, resultJson, errorNo, errorMessage);
    }

    public String getUserId() {
        return value("user_id");
    }

    public String getOAuthToken() {
        return value("oauth_token");
    }

    public String getOAuthTokenSecret() {
        return value("oauth_token_secret");
    }

    public String getSecurityToken() {
        return value("security_token");
    }

    private String value(String key) {
        Object value = mResultJson == null ? null : mResultJson.get(key);
        return value == null ? null : value.toString();
    }
}
