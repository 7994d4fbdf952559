package com.galratix.android.sdk.olgid.app.auth;

import android.content.Intent;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.doa.connect.ApiError;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.login.activity.DOALoginActivity;

/**
 * The login and registration screen of the release agent: the DOA sign-in or registration page
 * (extra FRAGMENT_TYPE) full screen. It ends with RESULT_OK once the tokens are stored,
 * RESULT_CANCELED when closed, or RESULT_CODE_LOGIN_REGISTER_NG with the error extras.
 */
public class DmmOlgIdAuthFragmentActivity extends DOALoginActivity {

    public static final String FRAGMENT_TYPE = "fragment_type";
    public static final int FRAGMENT_TYPE_LOGIN = 0;
    public static final int FRAGMENT_TYPE_REGISTER = 1;

    @Override
    protected boolean isRegister() {
        return getIntent().getIntExtra(FRAGMENT_TYPE, FRAGMENT_TYPE_LOGIN) == FRAGMENT_TYPE_REGISTER;
    }

    @Override
    public void onFailed(ApiResult result) {
        ApiError error = result.getError();
        Intent data = new Intent()
                .putExtra("error_code", error.getErrorCode())
                .putExtra("error_message", error.getErrorMessage())
                .putExtra("failing_url", error.getFailingUrl());
        setResult(DmmOlgId.RESULT_CODE_LOGIN_REGISTER_NG, data);
        finish();
    }
}
