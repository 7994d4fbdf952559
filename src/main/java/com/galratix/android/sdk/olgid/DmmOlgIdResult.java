package com.galratix.android.sdk.olgid;

/**
 * Result of getOlgId.
 */
public interface DmmOlgIdResult {

    enum ErrorKind {
        Success,
        RequireLogin,
        AccessTokenExpired,
        NotPublishedIntSession,
        CheckUserError,
        HttpStatusError,
        NetworkError,
        OlgIdValidityError,
        Unknown
    }

    boolean isSuccess();

    String getOlgId();

    ErrorKind getErrorKind();

    int getErrorCode();

    /**
     * @return the HTTP status the game's callback URL answered
     */
    int getCallbackStatusCode();

    /**
     * @return the text the game's callback URL answered, or null
     */
    String getCallbackResponseBody();

    Throwable getCause();
}
