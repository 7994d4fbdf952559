/*
 * RegisterPresenter's callbacks: the new member on success, otherwise the code and message.
 */
package com.selvotix.sdk.mvp.view;

import com.selvotix.sdk.mvp.model.MemberInfo;

public interface MemberRegView {
    void regSuccess(String code, MemberInfo memberInfo);

    void regFailed(String code, String msg);
}
