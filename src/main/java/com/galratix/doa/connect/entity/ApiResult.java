package com.galratix.doa.connect.entity;

import com.galratix.doa.connect.ApiError;

/**
 * Outcome of a DOA request: the HTTP status of a reply ("0" when no request was needed), or the
 * error of a failed one.
 */
public class ApiResult {

    private String resultCode;
    private ApiError error;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @return never null for a result handed to ApiCallBack.onFailed
     */
    public ApiError getError() {
        return error;
    }

    public void setError(ApiError error) {
        this.error = error;
    }
}
