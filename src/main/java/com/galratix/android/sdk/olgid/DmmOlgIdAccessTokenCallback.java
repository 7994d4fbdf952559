package com.galratix.android.sdk.olgid;

/**
 * Result of the access token calls (internal session, refresh, extension), called on the main
 * thread.
 */
public interface DmmOlgIdAccessTokenCallback {

    enum Kind {
        PUBLISH_INT_SESSION,
        UPDATE_ACCESS_TOKEN,
        EXTEND_ACCESS_TOKEN
    }

    enum ErrorKind {
        REQUIRE_LOGIN,
        ACCESS_TOKEN_EXPIRED,
        NO_NEED_UPDATE
    }

    void onSuccess(DmmOlgId olgId, Kind kind);

    void onFailure(DmmOlgId olgId, Kind kind, ErrorKind errorKind);

    void onApiFailure(DmmOlgId olgId, Kind kind, String errorCode, String errorMessage);
}
