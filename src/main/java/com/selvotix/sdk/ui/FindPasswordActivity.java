package com.selvotix.sdk.ui;

import com.selvotix.sdk.R;
import com.selvotix.sdk.base.BaseActivity;

/** Password recovery: tells the member how to get the password back; Back returns to the login. */
public class FindPasswordActivity extends BaseActivity {

    @Override
    protected int getActivityLayoutId() {
        return R.layout.game100d_activity_find_password;
    }

    @Override
    protected void initView() {
        findViewById(R.id.game100d_tv_find_pwd_back).setOnClickListener(v -> finish());
    }
}
