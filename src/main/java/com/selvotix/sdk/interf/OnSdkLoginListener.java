/*
 * A login result callback: a code and the member on success, a code and a message on failure.
 */
package com.selvotix.sdk.interf;

import com.selvotix.sdk.mvp.model.MemberInfo;

public interface OnSdkLoginListener {
    void onSuccess(String code, MemberInfo memberInfo);

    void onFailure(String code, String msg);
}
