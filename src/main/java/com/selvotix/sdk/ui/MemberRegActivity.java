/*
 * Shows a member registration form, checks each field as the user types and again when the
 * register button is tapped, and hands valid input to a RegisterPresenter. The visibility of each
 * hint TextView doubles as that field's validity flag: INVISIBLE means the field passed its check,
 * and VISIBLE means it failed. onClick re-runs every check, then submits only when all five hints
 * are INVISIBLE, after clearing focus and showing a loading state. The presenter is attached in
 * initPresenter and detached in onDestroy. It answers through regSuccess or regFailed, and both
 * hide the loading state before acting.
 */
package com.selvotix.sdk.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvotix.sdk.R;
import com.selvotix.sdk.base.BaseActivity;
import com.selvotix.sdk.mvp.model.MemberInfo;
import com.selvotix.sdk.mvp.presenter.RegisterPresenter;
import com.selvotix.sdk.mvp.view.MemberRegView;
import com.selvotix.sdk.tools.Logger;
import com.selvotix.sdk.tools.StringUtils;
import com.selvotix.sdk.ui.widget.GameSdkTextWatcher;

/**
 * 会员注册
 *
 */
public class MemberRegActivity extends BaseActivity implements MemberRegView, View.OnClickListener {

    private EditText mEtRegAccount;
    private EditText mEtRegPassport;
    private EditText mEtRegPassportConfirm;
    private EditText mEtRegEmail;
    private EditText mEtRegTelephone;
    /**
     * Full name has no validator and no hint; onClick sends it exactly as typed, empty or not.
     */
    private EditText mEtRegFullName;
    private Button mBtnReg;
    private TextView mTvToLogin;

    /**
     * Error hints for the validated fields. getVisible reads their visibility back in onClick, so
     * every path that validates a field must leave its hint either VISIBLE or INVISIBLE.
     */
    private TextView mTvRegAccountHint;
    private TextView mTvRegPassportHint;
    private TextView mTvRegPassportConfirmHint;
    private TextView mTvRegEmailHint;
    private TextView mTvRegTelephoneHint;

    /**
     * Created and attached in initPresenter, detached in onDestroy; it reports back through
     * regSuccess and regFailed.
     */
    private RegisterPresenter mRegisterPresenter;

    @Override
    public int getActivityLayoutId() {
        return R.layout.game100d_activity_member_reg;
    }

    @Override
    public void initView() {
        mEtRegAccount = (EditText) findViewById(R.id.game100d_et_reg_account);
        // The watcher refers to mTvRegAccountHint, which is only assigned a few lines below. That
        // works because afterTextChanged runs on text edits, which happen after initView has
        // finished.
        mEtRegAccount.addTextChangedListener(new GameSdkTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // A null Editable is treated as invalid, so the hint is shown.
                if (editable != null) {
                    if (StringUtils.checkAccount(editable.toString())) {
                        mTvRegAccountHint.setVisibility(View.INVISIBLE);
                    } else {
                        mTvRegAccountHint.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTvRegAccountHint.setVisibility(View.VISIBLE);
                }
            }
        });
        mTvRegAccountHint = (TextView) findViewById(R.id.game100d_tv_reg_account_hint);

        mEtRegPassport = (EditText) findViewById(R.id.game100d_et_reg_pwd);
        mEtRegPassport.addTextChangedListener(new GameSdkTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (editable != null) {
                    if (StringUtils.checkPassword(editable.toString())) {
                        mTvRegPassportHint.setVisibility(View.INVISIBLE);
                    } else {
                        mTvRegPassportHint.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTvRegPassportHint.setVisibility(View.VISIBLE);
                }
            }
        });
        mTvRegPassportHint = (TextView) findViewById(R.id.game100d_tv_reg_pwd_hint);

        mEtRegPassportConfirm = (EditText) findViewById(R.id.game100d_et_reg_pwd_confirm);
        mEtRegPassportConfirm.addTextChangedListener(new GameSdkTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Compares against the password field's current text, so the confirm field is
                // checked live. Here an empty confirm matches an empty password; onClick rejects
                // that case separately.
                if (TextUtils.equals(mEtRegPassport.getText().toString(), editable.toString())) {
                    mTvRegPassportConfirmHint.setVisibility(View.INVISIBLE);
                } else {
                    mTvRegPassportConfirmHint.setVisibility(View.VISIBLE);
                }
            }
        });
        mTvRegPassportConfirmHint = (TextView) findViewById(R.id.game100d_tv_reg_confirm_pwd_hint);

        mEtRegEmail = (EditText) findViewById(R.id.game100d_et_reg_email);
        mEtRegEmail.addTextChangedListener(new GameSdkTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (editable != null) {
                    if (StringUtils.checkEmail(editable.toString())) {
                        mTvRegEmailHint.setVisibility(View.INVISIBLE);
                    } else {
                        mTvRegEmailHint.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTvRegEmailHint.setVisibility(View.VISIBLE);
                }
            }
        });

        mTvRegEmailHint = (TextView) findViewById(R.id.game100d_tv_reg_email_hint);

        mEtRegTelephone = (EditText) findViewById(R.id.game100d_et_reg_telephone);
        mEtRegTelephone.addTextChangedListener(new GameSdkTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String s = editable.toString();
                // Telephone is optional: an empty field hides the hint and counts as valid.
                // Otherwise only the length is checked, 10 to 12 characters inclusive. For
                // example, 11 characters passes, while 9 or 13 shows the hint.
                if (TextUtils.isEmpty(s)) {
                    mTvRegTelephoneHint.setVisibility(View.INVISIBLE);
                } else {
                    if (s.length() >= 10 && s.length() <= 12) {
                        mTvRegTelephoneHint.setVisibility(View.INVISIBLE);
                    } else {
                        mTvRegTelephoneHint.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        mTvRegTelephoneHint = (TextView) findViewById(R.id.game100d_tv_reg_telephone_hint);

        mEtRegFullName = (EditText) findViewById(R.id.game100d_et_reg_fullName);
        mBtnReg = (Button) findViewById(R.id.game100d_btn_reg);
        mBtnReg.setOnClickListener(this);
        mTvToLogin = (TextView) findViewById(R.id.game100d_btn_back_to_login);
        mTvToLogin.setOnClickListener(this);
    }


    @Override
    protected void initPresenter() {
        mRegisterPresenter = new RegisterPresenter();
        // attachView links the presenter to this activity so its results arrive in regSuccess and
        // regFailed.
        mRegisterPresenter.attachView(this);
    }

    @Override
    public void regSuccess(String code, MemberInfo memberInfo) {
        // Hides the loading state shown in onClick, opens the registration info screen with the
        // returned code and member, and finishes this form.
        hideLoading();
        UIHelper.startRegInfo(MemberRegActivity.this, code, memberInfo);
        finish();
    }

    @Override
    public void regFailed(String code, String msg) {
        hideLoading();
        Logger.i("regFailed msg >>> " + code);
        // Each known code shows its matching toast and leaves the form open for correction. Any
        // other code opens the registration info screen with a null member, and unlike regSuccess
        // this activity is not finished.
        switch (code) {
            case "-2":
                showToast(getString(R.string.game100d_register_password_invalid));
                break;
            case "-3":
                showToast(getString(R.string.game100d_register_email_invalid));
                break;
            case "-23":
                showToast(getString(R.string.game100d_register_email_occupy));
                break;
            case "-13":
                showToast(getString(R.string.game100d_register_account_exist));
                break;
            case "-28":
                showToast(getString(R.string.game100d_register_phone_exist));
                break;
            case "E502576000101":
                showToast(getString(R.string.game100d_network_disconnected));
                break;
            case "E502576000009":
                showToast(getString(R.string.game100d_account_occupy));
                break;
            default:
                UIHelper.startRegInfo(MemberRegActivity.this, code, null);
                break;
        }
    }

    @Override
    protected String getLoadingMessage() {
        // Supplies the processing message used for the loading state while registration runs.
        return getResources().getString(R.string.game100d_register_processing);
    }

    /**
     * Drops focus from every input field, each null-checked, before the request is sent.
     */
    private void clearFocus() {
        if (mEtRegAccount != null) {
            mEtRegAccount.clearFocus();
        }

        if (mEtRegPassport != null) {
            mEtRegPassport.clearFocus();
        }

        if (mEtRegEmail != null) {
            mEtRegEmail.clearFocus();
        }

        if (mEtRegFullName != null) {
            mEtRegFullName.clearFocus();
        }

        if (mEtRegPassportConfirm != null) {
            mEtRegPassportConfirm.clearFocus();
        }

        if (mEtRegTelephone != null) {
            mEtRegTelephone.clearFocus();
        }
    }


    @Override
    public void onClick(View view) {

        // Every field is re-validated here because the watchers fire only on edits. A field the
        // user never touched would otherwise keep whatever hint visibility the layout gave it.
        if (view == mBtnReg) {

            String account = mEtRegAccount.getText().toString();
            if (!StringUtils.checkAccount(account)) {
                mTvRegAccountHint.setVisibility(View.VISIBLE);
            } else {
                mTvRegAccountHint.setVisibility(View.INVISIBLE);
            }

            String pwd = mEtRegPassport.getText().toString();
            if (!StringUtils.checkPassword(pwd)) {
                mTvRegPassportHint.setVisibility(View.VISIBLE);
            } else {
                mTvRegPassportHint.setVisibility(View.INVISIBLE);
            }

            String pwdConfirm = mEtRegPassportConfirm.getText().toString();
            // Unlike the confirm watcher, an empty password fails here even when the confirm field
            // is also empty, so two blank fields cannot pass.
            if (TextUtils.isEmpty(pwd) || !TextUtils.equals(pwd, pwdConfirm)) {
                mTvRegPassportConfirmHint.setVisibility(View.VISIBLE);
            } else {
                mTvRegPassportConfirmHint.setVisibility(View.INVISIBLE);
            }

            String email = mEtRegEmail.getText().toString();
            if (!StringUtils.checkEmail(email)) {
                mTvRegEmailHint.setVisibility(View.VISIBLE);
            } else {
                mTvRegEmailHint.setVisibility(View.INVISIBLE);
            }

            String telephone = mEtRegTelephone.getText().toString();
            // Same rule as the telephone watcher: empty passes, otherwise the length must be 10 to
            // 12.
            if (!StringUtils.isEmpty(telephone)) {
                if (telephone.length() >= 10 && telephone.length() <= 12) {
                    mTvRegTelephoneHint.setVisibility(View.INVISIBLE);
                } else {
                    mTvRegTelephoneHint.setVisibility(View.VISIBLE);
                }
            } else {
                mTvRegTelephoneHint.setVisibility(View.INVISIBLE);
            }

            String fullName = mEtRegFullName.getText().toString();

            // Submits only when all five hints are INVISIBLE. If any check failed, its hint stays
            // visible and nothing is sent.
            if (getVisible(mTvRegAccountHint) && getVisible(mTvRegPassportHint)
                    && getVisible(mTvRegPassportConfirmHint) && getVisible(mTvRegEmailHint)
                    && getVisible(mTvRegTelephoneHint)) {

                clearFocus();
                // Loading is shown before the call so that regSuccess or regFailed can hide it
                // when the presenter answers.
                showLoading();
                mRegisterPresenter.memberReg(account, pwd, fullName, email, telephone);

            }

        } else if (view == mTvToLogin) {
            // Closes this activity without registering.
            finish();
        }

    }

    /**
     * Returns true only when the view exists and is INVISIBLE, which for the hint views means the
     * field passed. A null view counts as failed, so it blocks submission.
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


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view attached in initPresenter once the base teardown has run.
        mRegisterPresenter.detachView();
    }
}
