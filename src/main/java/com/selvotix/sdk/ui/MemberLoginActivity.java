/*
 * Login screen of the SDK, offering account and password login, Facebook and Google sign-in, and
 * links to registration and password recovery. Input is checked here, while LoginPresenter,
 * attached in initPresenter and detached in onDestroy, performs the requests and answers through
 * loginSuccess or loginFailed; success reports to Delegate.loginCallback and closes the screen,
 * and failure maps the error code to a toast. Facebook sign-in ends in a Graph request for
 * token_for_business that is handed to the presenter, and Google sign-in returns through
 * onActivityResult with request code 256, passing the account email to the presenter.
 */
package com.selvotix.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selvotix.sdk.R;
import com.selvotix.sdk.base.BaseActivity;
import com.selvotix.sdk.interf.Delegate;
import com.selvotix.sdk.mvp.model.MemberInfo;
import com.selvotix.sdk.mvp.model.TokenResponse;
import com.selvotix.sdk.mvp.presenter.LoginPresenter;
import com.selvotix.sdk.mvp.view.MemberLoginView;
import com.selvotix.sdk.tools.GsonUtils;
import com.selvotix.sdk.tools.Logger;
import com.selvotix.sdk.tools.StringUtils;
import com.selvotix.sdk.ui.widget.GameSdkTextWatcher;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

public class MemberLoginActivity extends BaseActivity implements MemberLoginView, View.OnClickListener {

    private TextView mTvAccountHint, mBtnRegister, mTvRegister, mTvForgetLogin;
    private Button mBtnGooglePlus, mBtnFacebook, mBtnLogin;
    private EditText mEtLoginAccount, mEtLoginPassport;
    private LoginPresenter mLoginPresenter;
    /**
     * Created only when a Facebook login dialog is started; until then it is null and
     * onActivityResult does not forward results to it.
     */
    private CallbackManager mCallbackManager;

    @Override
    public int getActivityLayoutId() {
        // mOrientation is inherited; only the exact value "Landscape" picks the landscape layout,
        // and anything else gets the portrait one.
        if (TextUtils.equals(mOrientation, "Landscape")) {
            return R.layout.game100d_activity_member_login_land;
        }
        return R.layout.game100d_activity_member_login;
    }

    @Override
    protected void initPresenter() {
        mLoginPresenter = new LoginPresenter();
        mLoginPresenter.attachView(this);
    }

    @Override
    protected String getLoadingMessage() {
        return getResources().getString(R.string.game100d_login_processing);
    }

    @Override
    public void initView() {
        mEtLoginAccount = findViewById(R.id.game100d_et_login_account);
        // The watcher reads mTvAccountHint, which is looked up a few lines below; that works
        // because the watcher only runs when the text changes later.
        mEtLoginAccount.addTextChangedListener(new GameSdkTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The hint shows for any text StringUtils.isLetterOrNumber rejects, so typing a
                // symbol reveals it and fixing the text hides it again.
                if (s == null || !StringUtils.isLetterOrNumber(s.toString())) {
                    mTvAccountHint.setVisibility(View.VISIBLE);
                } else {
                    mTvAccountHint.setVisibility(View.INVISIBLE);
                }
            }
        });
        mTvAccountHint = findViewById(R.id.game100d_tv_login_account_hint);
        mEtLoginPassport = findViewById(R.id.game100d_et_login_pwd);
        mBtnLogin = findViewById(R.id.game100d_btn_login);
        mBtnLogin.setOnClickListener(this);
        mTvForgetLogin = findViewById(R.id.game100d_btn_login_forget);
        mTvForgetLogin.setOnClickListener(this);
        View line = findViewById(R.id.game100d_line);
        LinearLayout llAuth = findViewById(R.id.game100d_ll_login_auth);
        mBtnGooglePlus = findViewById(R.id.game100d_btn_login_google);
        mBtnGooglePlus.setOnClickListener(this);
        mBtnFacebook = findViewById(R.id.game100d_btn_login_facebook);
        mBtnFacebook.setOnClickListener(this);
        mBtnRegister = findViewById(R.id.game100d_btn_reg);
        mBtnRegister.setOnClickListener(this);
        // This view may be missing from the chosen layout, so every use of it and of llAuth is
        // null-checked.
        mTvRegister = findViewById(R.id.game100d_btn_reg_land);
        if (mTvRegister != null) {
            mTvRegister.setOnClickListener(this);
        }

        // Third-party sign-in is hidden only when a config exists and disables it; a null config
        // keeps Facebook and Google visible. In the hidden case the extra register text appears
        // only in landscape.
        if (config != null && !config.authorizedEnabled) {
            mBtnFacebook.setVisibility(View.GONE);
            mBtnGooglePlus.setVisibility(View.GONE);
            if (llAuth != null) {
                llAuth.setVisibility(View.GONE);
            }
            if (mTvRegister != null) {
                if (TextUtils.equals(mOrientation, "Landscape")) {
                    mTvRegister.setVisibility(View.VISIBLE);
                } else {
                    mTvRegister.setVisibility(View.GONE);
                }
            }
            line.setVisibility(View.GONE);
        } else {
            mBtnFacebook.setVisibility(View.VISIBLE);
            mBtnGooglePlus.setVisibility(View.VISIBLE);
            if (llAuth != null) {
                llAuth.setVisibility(View.VISIBLE);
            }
            if (mTvRegister != null) {
                mTvRegister.setVisibility(View.GONE);
            }
            line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loginSuccess(String code, MemberInfo memberInfo) {
        hideLoading();
        Delegate.loginCallback.onSuccess("C502570000000", memberInfo);
        finish();
    }

    @Override
    public void loginFailed(String code, String message) {
        hideLoading();
        switch (code) {
            case "E502576000103":
                // A refused connection under the auth error code is shown as a timeout, and the
                // return keeps the generic auth error toast from following it.
                if (!TextUtils.isEmpty(message) && message.contains("ERR_CONNECTION_REFUSED")) {
                    showToast(getResources().getString(R.string.game100d_auth_login_timeout));
                    return;
                }
                showToast(getResources().getString(R.string.game100d_auth_login_error));
                break;
            // These two codes show the same account-invalid message that an empty password gets.
            case "-17":
            case "-18":
                showToast(getResources().getString(R.string.game100d_login_account_valid));
                break;
            case "E502576000102":  // 用户手动页面中取消的authLogin
                showToast(getResources().getString(R.string.game100d_auth_login_cancel));
                break;
            case "E502576000104":
                showToast(getResources().getString(R.string.game100d_google_service_unavailable));
                break;
            case "E502576000101":
                showToast(getString(R.string.game100d_network_disconnected));
                break;
            default:
                showToast(getResources().getString(R.string.game100d_api_exception_hint));
                break;
        }
    }


    @Override
    public void onClick(View v) {
        if (v == mBtnLogin) {
            // 传统登录
            String account = mEtLoginAccount.getText().toString();
            String password = mEtLoginPassport.getText().toString();
            // 判断是否符合字母数字标准
            if (!StringUtils.isLetterOrNumber(account)) {
                mTvAccountHint.setVisibility(View.VISIBLE);
                return;
            }
            mTvAccountHint.setVisibility(View.INVISIBLE);

            if (TextUtils.isEmpty(password)) {
                showToast(getResources().getString(R.string.game100d_login_account_valid));
                return;
            }
            // 帐号提示已隐藏时才登录
            if (getVisible(mTvAccountHint)) {
                clearFocus();
                showLoading();
                mLoginPresenter.memberLogin(account, password);
            }

        } else if (v == mBtnRegister) {
            // 注册
            UIHelper.startMemberReg(MemberLoginActivity.this);
        } else if (v == mTvRegister) {
            // 注册
            UIHelper.startMemberReg(MemberLoginActivity.this);
        } else if (v == mBtnFacebook) {
            // Facebook 登录
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // A current, unexpired token skips the login dialog and goes straight to the Graph
            // request for the business token.
            if (accessToken != null && !accessToken.isExpired()) {
                String userId = accessToken.getUserId();
                Logger.i(" userId >>> " + userId);
                // 已经登录，认证登录
                executeAuthLoginAsync();
            } else {
                // 没有登录
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
                // The callback is registered after the dialog is launched; its result arrives
                // later through onActivityResult, which forwards results with codes other than 256
                // to this manager.
                mCallbackManager = CallbackManager.Factory.create();
                loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Logger.i("Facebook login success...");
                        if (loginResult != null) {
                            AccessToken token = loginResult.getAccessToken();
                            String userId = token.getUserId();
                            Logger.i("userProfile userId >>>  " + userId);
                            executeAuthLoginAsync();
                        } else {
                            // A null result is treated like a Facebook error and shows the auth
                            // error toast.
                            loginFailed("E502576000103", "Auth Error");
                        }
                    }

                    @Override
                    public void onCancel() {
                        Logger.i("Facebook login cancel...");
                        // 用户手动页面中取消的authLogin
                        loginFailed("E502576000102", "Auth cancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Logger.i("Facebook login onError >>> " + e.getMessage());
                        loginFailed("E502576000103", "Auth error");
                    }
                });
            }

        } else if (v == mBtnGooglePlus) {
            // Google 登录
            GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
            // Without usable Google Play services no sign-in intent is started, and the user gets
            // the service-unavailable toast instead.
            int status = googleApi.isGooglePlayServicesAvailable(this);
            if (status == ConnectionResult.SUCCESS) {
                // The options ask for the email and an ID token for server_client_id; only the
                // email is later handed to the presenter.
                GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(getString(R.string.server_client_id))
                        .build();
                Intent intent = GoogleSignIn.getClient(this, googleSignInOptions).getSignInIntent();
                // 256: Google 登录请求码
                startActivityForResult(intent, 256);
            } else {
                loginFailed("E502576000104", "Google Play Service not available");
            }
        } else if (v == mTvForgetLogin) {
            // 找回密码
            UIHelper.startFindPassword(this);
        }
    }

    // 执行验证登录
    private void executeAuthLoginAsync() {
        // 请求 FacebookToken
        Bundle params = new Bundle();
        // Asks the Graph API /me/ endpoint, with the current Facebook token, for just the
        // token_for_business field; the call runs asynchronously and its callback continues the
        // login.
        params.putString("fields", "token_for_business");
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me/", params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // onDestroy sets the presenter to null, so a response arriving after the screen is
                // gone is dropped.
                if (mLoginPresenter == null) {
                    return;
                }
                String rawResponse = response.getRawResponse();
                Logger.i("GraphRequest >>> " + rawResponse);
                // The raw JSON is parsed into TokenResponse; a missing or empty token_for_business
                // ends in the auth error toast rather than a presenter call.
                TokenResponse tokenResponse = GsonUtils.GsonToBean(rawResponse, TokenResponse.class);
                // 获取到 tokenForBusiness
                if (tokenResponse != null && !TextUtils.isEmpty(tokenResponse.getToken_for_business())) {
                    mLoginPresenter.authLoginByFacebook(tokenResponse.getToken_for_business());
                } else {
                    loginFailed("E502576000103", "Auth Error");
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Returns true only for a non-null view that is INVISIBLE; VISIBLE and GONE both give false.
     */
    private boolean getVisible(View view) {
        if (view != null) {
            return view.getVisibility() == View.INVISIBLE;
        }
        return false;
    }

    private void clearFocus() {
        if (mEtLoginAccount != null) {
            mEtLoginAccount.clearFocus();
        }
        if (mEtLoginPassport != null) {
            mEtLoginPassport.clearFocus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 256 is the request code used when the Google sign-in intent was started.
        if (requestCode == 256) {
            Task<GoogleSignInAccount> signInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in did not succeed, and that path shows
                // the auth error toast.
                GoogleSignInAccount account = signInAccountTask.getResult(ApiException.class);
                Logger.i("Signed in successfully, email >>> " + account.getEmail());
                String email = account.getEmail();
                mLoginPresenter.authLoginByGoogle(email);
            } catch (ApiException e) {
                Logger.e("signInResult:failed code=" + e.getStatusCode());
                loginFailed("E502576000103", "13");
            }
        } else if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching and clearing the presenter is what makes a late Graph callback return early.
        if (mLoginPresenter != null) {
            mLoginPresenter.detachView();
            mLoginPresenter = null;
        }
    }

}
