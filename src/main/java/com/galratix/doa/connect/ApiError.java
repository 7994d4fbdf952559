package com.galratix.doa.connect;

/**
 * Why a DOA request or sign-in page failed: the server's error code (or a local one such as
 * "network"), its message and the URL that failed.
 */
public class ApiError {

    private final String errorCode;
    private final String errorMessage;
    private final String failingUrl;

    public ApiError(String errorCode, String errorMessage, String failingUrl) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.failingUrl = failingUrl;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFailingUrl() {
        return failingUrl;
    }
}
