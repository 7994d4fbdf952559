/*
 * Maps each grant kind to the grant_type string sent to the token endpoint; getType returns that
 * string.
 */
package com.galratix.doa.common;

/**
 * grant_type values of the token endpoint.
 */
public enum GrantType {
    AUTHORIZATION_CODE("authorization_code"),
    REFRESH_TOKEN("refresh_token"),
    EXCHANGE_TOKEN("exchange_token");

    private final String type;

    GrantType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
