/*
 * Shows a member login form and offers three ways to sign in: account and password, Facebook, and
 * Google. Text watchers check the account and password live, and the checks run again on tap, with
 * each hint's INVISIBLE state meaning valid. The credentials go to a LoginPresenter only when both
 * hints are INVISIBLE. The Facebook path fetches a token_for_business through a Graph request and
 * passes it to the presenter, while the Google path launches the sign-in screen for a result.
 * Success is forwarded to Delegate.loginCallback, and failures, including local ones raised by the
 * social flows, go through loginFailed to pick a toast.
 */
package com.selvotix.sdk.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.selvotix.sdk.base.BaseFragment;
import com.selvotix.sdk.interf.Delegate;
import com.selvotix.sdk.mvp.model.MemberInfo;
import com.selvotix.sdk.mvp.model.TokenResponse;
import com.selvotix.sdk.mvp.presenter.LoginPresenter;
import com.selvotix.sdk.mvp.view.MemberLoginView;
import com.selvotix.sdk.tools.GsonUtils;
import com.selvotix.sdk.tools.Logger;
import com.selvotix.sdk.tools.ManifestUtils;
import com.selvotix.sdk.tools.StringUtils;
import com.selvotix.sdk.ui.UIHelper;
import com.selvotix.sdk.ui.widget.GameSdkTextWatcher;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Arrays;

public class MemerLoginFragment extends BaseFragment implements MemberLoginView, View.OnClickListener {

    private EditText mEtLoginAccount;
    private EditText mEtLoginPassport;

    private Button mBtnLogin;
    private TextView mTvForgetLogin;
    private Button mBtnGooglePlus;
    private Button mBtnFacebook;
    private TextView mBtnRegister;

    private TextView mTvAccountHint;
    private TextView mTvPassportHint;

    /**
     * Attached in initPresenter and set to null in onDestroy; the Graph callback checks for null
     * so it skips its work after destruction.
     */
    private LoginPresenter mLoginPresenter;
    /**
     * Created fresh on each Facebook tap and registered with LoginManager.
     */
    private CallbackManager mCallbackManager;


    @Override
    protected void findView() {

        mEtLoginAccount = (EditText) mContentView.findViewById(R.id.game100d_et_login_account);
        // Same rule as the password watcher: valid text hides the hint, while invalid or null text
        // shows it. The hint field is assigned just below, before any edit can fire this.
        mEtLoginAccount.addTextChangedListener(new GameSdkTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (editable != null) {
                    if (StringUtils.checkAccount(editable.toString())) {
                        mTvAccountHint.setVisibility(View.INVISIBLE);
                    } else {
                        mTvAccountHint.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTvAccountHint.setVisibility(View.VISIBLE);
                }
            }
        });

        mTvAccountHint = (TextView) mContentView.findViewById(R.id.game100d_tv_login_account_hint);

        mTvPassportHint = (TextView) mContentView.findViewById(R.id.game100d_tv_login_pwd_hint);
        mEtLoginPassport = (EditText) mContentView.findViewById(R.id.game100d_et_login_pwd);
        mEtLoginPassport.addTextChangedListener(new GameSdkTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (editable != null) {
                    if (StringUtils.checkPassword(editable.toString())) {
                        mTvPassportHint.setVisibility(View.INVISIBLE);
                    } else {
                        mTvPassportHint.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTvPassportHint.setVisibility(View.VISIBLE);
                }
            }
        });

        mBtnLogin = (Button) mContentView.findViewById(R.id.game100d_btn_login);
        mBtnLogin.setOnClickListener(this);
        mTvForgetLogin = (TextView) mContentView.findViewById(R.id.game100d_btn_login_forget);
        mTvForgetLogin.setOnClickListener(this);
        mBtnGooglePlus = (Button) mContentView.findViewById(R.id.game100d_btn_login_google);
        mBtnGooglePlus.setOnClickListener(this);
        mBtnFacebook = (Button) mContentView.findViewById(R.id.game100d_btn_login_facebook);
        mBtnFacebook.setOnClickListener(this);
        mBtnRegister = (TextView) mContentView.findViewById(R.id.game100d_btn_reg);
        mBtnRegister.setOnClickListener(this);
    }

    @Override
    protected int getFragmentLayoutID() {
        return R.layout.game100d_activity_member_login;
    }

    @Override
    protected void initPresenter() {
        // Base setup runs before this fragment's own presenter is created and attached.
        super.initPresenter();

        mLoginPresenter = new LoginPresenter();
        mLoginPresenter.attachView(this);
    }

    @Override
    protected void lazyFetchData() {

    }


    @Override
    public void loginSuccess(String code, MemberInfo memberInfo) {
        // The code passed in by the presenter is not forwarded; the callback always receives the
        // fixed success code together with the member info.
        hideLoading();
        Delegate.loginCallback.onSuccess("C502570000000", memberInfo);
    }

    @Override
    public void loginFailed(String code, String msg) {
        hideLoading();
        // Maps each known code to its toast, and unknown codes show the generic API error message.
        // The E-prefixed codes are also raised locally by the Facebook and Google flows in
        // onClick.
        switch (code) {
            case "-17":
                showToast(getResources().getString(R.string.game100d_login_account_not_exist));
                break;
            case "-18":
                showToast(getResources().getString(R.string.game100d_login_password_error));
                break;
            case "E502576000102":
                showToast(getResources().getString(R.string.game100d_auth_login_cancel));
                break;
            case "E502576000103":
                // A 103 failure whose message mentions ERR_CONNECTION_REFUSED shows the timeout
                // text. Any other message, including null or empty, shows the general auth error;
                // the local callers pass "Auth Error", so they get the general one.
                if (!TextUtils.isEmpty(msg) && msg.contains("ERR_CONNECTION_REFUSED")) {
                    showToast(getResources().getString(R.string.game100d_auth_login_timeout));
                } else {
                    showToast(getResources().getString(R.string.game100d_auth_login_error));
                }
                break;
            case "E502576000104":
                showToast(getResources().getString(R.string.game100d_google_service_unavailable));
                break;
            default:
                showToast(getResources().getString(R.string.game100d_api_exception_hint));
                break;
        }
    }


    @Override
    public void onClick(View view) {

        if (view == mBtnLogin) {
            // 登录
            String account = mEtLoginAccount.getText().toString();
            String passport = mEtLoginPassport.getText().toString();


            // Both checks run on every tap so each hint reflects the current text, even for a
            // field that was never edited.
            if (!StringUtils.checkAccount(account)) {
                mTvAccountHint.setVisibility(View.VISIBLE);
            } else {
                mTvAccountHint.setVisibility(View.INVISIBLE);
            }

            if (!StringUtils.checkPassword(passport)) {
                mTvPassportHint.setVisibility(View.VISIBLE);
            } else {
                mTvPassportHint.setVisibility(View.INVISIBLE);
            }

            // Only when both hints are INVISIBLE does it clear focus, show loading and send the
            // request. The loading state is hidden again in loginSuccess or loginFailed.
            if (getVisible(mTvAccountHint) && getVisible(mTvPassportHint)) {
                clearFocus();
                showLoading();
                mLoginPresenter.memberLogin(account, passport);
            }


        } else if (view == mBtnRegister) {
            UIHelper.startMemberReg(mContext);
        } else if (view == mBtnFacebook) {

            LoginManager loginManager = LoginManager.getInstance();
            // Opens the Facebook login flow from this fragment, asking for the public_profile and
            // user_friends read permissions.
            loginManager.logInWithReadPermissions(this,
                    Arrays.asList("public_profile", "user_friends"));

            // Each tap replaces any earlier CallbackManager with a new one, and the callback below
            // is registered on it.
            mCallbackManager = CallbackManager.Factory.create();
            loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    Logger.i("Facebook login success...");
                    // A null result is treated as an auth error, code 103.
                    if (loginResult != null) {
                        AccessToken accessToken = loginResult.getAccessToken();

                        String userId = accessToken.getUserId();

                        Logger.i("userProfile userId >>>  " + userId);

                        // Requests only the token_for_business field of /me/, using the SDK's
                        // current access token rather than the one read from loginResult.
                        Bundle params = new Bundle();
                        params.putString("fields", "token_for_business");
                        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/", params,
                                HttpMethod.GET, new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // The fragment may be destroyed before this async request
                                // completes. onDestroy nulls the presenter, so returning here
                                // avoids using it.
                                if (mLoginPresenter == null) {
                                    return;
                                }
                                String responseStr = response.getRawResponse();
                                Logger.i("GraphRequest completed");

                                // Parses the raw JSON into TokenResponse. A null result or an
                                // empty token falls through to the auth error.
                                TokenResponse tokenResponse = GsonUtils.GsonToBean(responseStr,
                                        TokenResponse.class);

                                if (tokenResponse != null &&
                                        !TextUtils.isEmpty(tokenResponse.getToken_for_business())) {
                                    // 使用tokenResponse.getToken_for_business()请求三方登录
                                    mLoginPresenter.authLoginByFacebook(tokenResponse.getToken_for_business());
                                } else {
                                    loginFailed("E502576000103", "Auth Error");
                                }
                            }
                        }).executeAsync();

                    } else {
                        loginFailed("E502576000103", "Auth Error");
                    }

                }

                @Override
                public void onCancel() {
                    Logger.i("Facebook login cancel...");
                    // A cancel maps to the cancel toast in loginFailed.
                    loginFailed("E502576000102", "Auth cancel");
                }

                @Override
                public void onError(FacebookException e) {
                    Logger.i("Facebook login onError >>> " + e.getMessage());
                    // Every SDK error maps to code 103 with a message that lacks
                    // ERR_CONNECTION_REFUSED, so the general auth error toast is shown.
                    loginFailed("E502576000103", "Auth error");
                }
            });

        } else if (view == mBtnGooglePlus) {

            GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
            int result = googleApi.isGooglePlayServicesAvailable(mContext);
            // Google sign-in is attempted only when Play services reports SUCCESS; any other
            // status shows the unavailable toast through code 104.
            if (result == ConnectionResult.SUCCESS) {

                // The server client id is read from manifest meta-data. If it is empty, the flow
                // stops with an init-failed toast before any sign-in options are built.
                String serverClientId = ManifestUtils.getMetaData(mContext,
                        "server_client_id");
                Logger.i("  serverClientId >>> " + serverClientId);

                if (TextUtils.isEmpty(serverClientId)) {
                    showToast(getString(R.string.game100d_auth_init_failed));
                    return;
                }

                // Asks for the user's email and an ID token issued for that server client id.
                GoogleSignInOptions options =
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .requestIdToken(serverClientId)
                                .build();

                GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(mContext, options);
                Intent signInIntent = googleSignInClient.getSignInIntent();
                // Request code 256 identifies this sign-in result when it returns to the fragment.
                startActivityForResult(signInIntent, 256);
            } else {
                loginFailed("E502576000104", "Google Play Service not available");
            }

        } else if (view == mTvForgetLogin) {
            UIHelper.startFindPassword(mContext);
        }

    }

    /**
     * Returns true only when the hint exists and is INVISIBLE, meaning its field passed. A null
     * view counts as failed and blocks login.
     */
    private boolean getVisible(View view) {
        if (view != null) {
            if (view.getVisibility() == View.INVISIBLE) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Drops focus from both input fields, each null-checked, before the login request is sent.
     */
    private void clearFocus() {
        if (mEtLoginAccount != null) {
            mEtLoginAccount.clearFocus();
        }

        if (mEtLoginPassport != null) {
            mEtLoginPassport.clearFocus();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches and nulls the presenter before the base teardown, so any Graph callback that
        // completes later returns early instead of using it.
        if (mLoginPresenter != null) {
            mLoginPresenter.detachView();
            mLoginPresenter = null;
        }
        super.onDestroy();
    }

}
