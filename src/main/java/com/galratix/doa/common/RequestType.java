package com.galratix.doa.common;

/**
 * Paths under the DOA API base (…/connect/v1/): the token and session endpoints, and the sign-in
 * and registration pages shown in the login WebView.
 */
public enum RequestType {
    TOKEN("token"),
    ISSUE_SESSION_ID("issue_session_id"),
    AUTHORIZE("authorize"),
    REGISTER("register");

    private final String type;

    RequestType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
