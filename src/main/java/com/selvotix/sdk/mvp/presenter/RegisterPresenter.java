/*
 * Registration posts five form fields to MemberServer's register path and routes the answer to the
 * attached view, in the same way LoginPresenter handles logins.
 */
package com.selvotix.sdk.mvp.presenter;

import com.selvotix.sdk.GameSdkEntry;
import com.selvotix.sdk.mvp.view.MemberRegView;

/** Registers a member at the member server; the new member is stored for SpUtil. */
public class RegisterPresenter {

    private MemberRegView mView;

    public void attachView(MemberRegView view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    public void memberReg(String account, String pwd, String fullName, String email, String telephone) {
        MemberServer.post("register", (code, msg, member) -> {
            // Nothing is delivered once detachView has run.
            if (mView == null) {
                return;
            }
            // Success needs both the success code and a parsed member.
            if (GameSdkEntry.CODE_SUCCESS.equals(code) && member != null) {
                mView.regSuccess(code, member);
            } else {
                mView.regFailed(code, msg);
            }
        }, "account", account, "password", pwd, "fullName", fullName, "email", email, "telephone", telephone);
    }
}
