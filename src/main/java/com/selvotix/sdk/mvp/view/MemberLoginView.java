/*
 * LoginPresenter's callbacks: the member on success, otherwise the code and message.
 */
package com.selvotix.sdk.mvp.view;

import com.selvotix.sdk.mvp.model.MemberInfo;

public interface MemberLoginView {
    void loginSuccess(String code, MemberInfo memberInfo);

    void loginFailed(String code, String msg);
}
