package com.selvotix.sdk.mvp.model;

/** Facebook Graph's answer to /me?fields=token_for_business. */
public class TokenResponse {
    private String token_for_business;

    public String getToken_for_business() {
        return token_for_business;
    }
}
