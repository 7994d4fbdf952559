/*
 * A one-method callback through which its caller hands over a code string.
 */
package com.selvotix.sdk.interf;

public interface OnSdkInitListener {
    void onSdkInit(String code);
}
