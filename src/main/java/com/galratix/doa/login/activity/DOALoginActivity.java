package com.galratix.doa.login.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.galratix.doa.R;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.login.fragment.LoginDialogFragment;

/**
 * The full-screen DOA sign-in, started for result 357 when a token refresh failed. It ends with
 * RESULT_OK once new tokens are stored; a failure is shown and ends it as cancelled.
 */
public class DOALoginActivity extends FragmentActivity implements ApiCallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_full_screen);
        if (savedInstanceState == null) {
            LoginDialogFragment fragment = new LoginDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean(LoginDialogFragment.ARG_FULL_SCREEN, true);
            args.putBoolean(LoginDialogFragment.ARG_REGISTER, isRegister());
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.login_fragment_area, fragment).commit();
        }
    }

    /**
     * @return true for the registration page instead of the sign-in page
     */
    protected boolean isRegister() {
        return false;
    }

    @Override
    public void onSuccess(ApiResult result) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailed(ApiResult result) {
        Toast.makeText(this, result.getError().getErrorMessage(), Toast.LENGTH_LONG).show();
        finish();
    }
}
