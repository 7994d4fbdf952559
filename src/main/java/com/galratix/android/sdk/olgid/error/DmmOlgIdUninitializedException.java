/*
 * Unchecked exception carrying only a message, for a DmmOlgId call made before initializeSDK.
 */
package com.galratix.android.sdk.olgid.error;

/**
 * DmmOlgId is used before initializeSDK.
 */
public class DmmOlgIdUninitializedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DmmOlgIdUninitializedException(String message) {
        super(message);
    }
}
