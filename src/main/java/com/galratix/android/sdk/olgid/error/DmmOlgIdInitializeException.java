package com.galratix.android.sdk.olgid.error;

/**
 * The SDK's settings or manifest entries are wrong.
 */
public class DmmOlgIdInitializeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DmmOlgIdInitializeException(String message) {
        super(message);
    }

    public DmmOlgIdInitializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
