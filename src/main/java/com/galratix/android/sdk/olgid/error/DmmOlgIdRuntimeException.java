package com.galratix.android.sdk.olgid.error;

/**
 * The SDK is in a state it cannot work in.
 */
public class DmmOlgIdRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DmmOlgIdRuntimeException(String message) {
        super(message);
    }
}
