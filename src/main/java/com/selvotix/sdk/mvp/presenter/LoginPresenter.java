/*
 * Each login sends its form to MemberServer under its own path and routes the main-thread answer
 * to the attached view.
 */
package com.selvotix.sdk.mvp.presenter;

import com.selvotix.sdk.GameSdkEntry;
import com.selvotix.sdk.mvp.model.MemberInfo;
import com.selvotix.sdk.mvp.view.MemberLoginView;

/** Logs a member in at the member server; a logged-in member is stored for SpUtil. */
public class LoginPresenter {

    private MemberLoginView mView;

    public void attachView(MemberLoginView view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    public void memberLogin(String account, String password) {
        // The form is read as name/value pairs, so the argument order matters: names sit at even
        // positions, each followed by its value.
        login("login", "account", account, "password", password);
    }

    public void authLoginByFacebook(String tokenForBusiness) {
        login("auth/facebook", "token_for_business", tokenForBusiness);
    }

    public void authLoginByGoogle(String email) {
        login("auth/google", "email", email);
    }

    private void login(String path, String... form) {
        MemberServer.post(path, (code, msg, member) -> {
            // Once the view is detached the answer is dropped, so a closed screen gets no
            // callback.
            if (mView == null) {
                return;
            }
            // A success code that comes without a member still counts as a failure.
            if (GameSdkEntry.CODE_SUCCESS.equals(code) && member != null) {
                mView.loginSuccess(code, member);
            } else {
                mView.loginFailed(code, msg);
            }
        }, form);
    }
}
