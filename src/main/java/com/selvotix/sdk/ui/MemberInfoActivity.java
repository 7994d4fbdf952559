/*
 * Shows the outcome of a member registration. The status code and member info arrive in the
 * launching intent, and initView turns the code into either a success screen with an animated icon
 * or a failure screen with a hint. The bottom button and the back key share onBackPressed: after
 * success it reports a login to the SDK callback and exits the SDK UI, otherwise it just closes
 * this screen.
 */
package com.selvotix.sdk.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvotix.sdk.R;
import com.selvotix.sdk.base.BaseActivity;
import com.selvotix.sdk.interf.Delegate;
import com.selvotix.sdk.manager.UIManager;
import com.selvotix.sdk.mvp.model.MemberInfo;
import com.selvotix.sdk.tools.Logger;
import com.selvotix.sdk.tools.SpUtil;

import java.io.Serializable;

public class MemberInfoActivity extends BaseActivity {

    /**
     * Registration status code from the intent; only "C502570000000" counts as success, both for
     * the screen shown and for what back does.
     */
    private String mRegStatusCode;
    private MemberInfo mMemberInfo;
    private ImageView ivRegStatus;
    private TextView tvRegStatusMsg;
    private TextView tvRegErrorHint;
    private TextView tvRegStatusBack;

    @Override
    protected int getActivityLayoutId() {
        return R.layout.game100d_activity_reg_info;
    }

    @Override
    protected void getExtraFromBundle(Intent intent) {
        super.getExtraFromBundle(intent);
        mRegStatusCode = intent.getStringExtra("register_result_state_code");
        Serializable serializable = intent.getSerializableExtra("register_result_member_info");
        if (serializable instanceof MemberInfo) {
            mMemberInfo = (MemberInfo) serializable;
        }

        // The member info stored by SpUtil replaces the one read from the intent, and it is what
        // exitSdk passes to the login callback.
        mMemberInfo = SpUtil.getMemberInfo();
    }

    @Override
    public void initView() {
        ivRegStatus = findViewById(R.id.game100d_iv_reg_status);
        tvRegStatusMsg = findViewById(R.id.game100d_tv_reg_result);
        tvRegErrorHint = findViewById(R.id.game100d_tv_reg_result_hint);
        tvRegStatusBack = findViewById(R.id.game100d_tv_reg_back);

        Logger.i("initView: mRegStatusCode >>> " + mRegStatusCode);
        // 状态码
        switch (mRegStatusCode) {
            case "C502570000000":
                ivRegStatus.setImageResource(R.drawable.game100d_icon_success);
                startSuccessAnimation();
                tvRegStatusMsg.setText(R.string.game100d_register_success);
                tvRegErrorHint.setVisibility(View.INVISIBLE);
                tvRegStatusBack.setText(R.string.game100d_login_game);
                break;
            default:
                setMemberRegInfo(R.string.game100d_api_exception_hint);
                break;
        }
        tvRegStatusBack.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Pops the success icon from 80% to full size over 400 ms while it wobbles 3° to -3° and back
     * to 0 in 280 ms runs; with 6 repeats the wobble plays 7 times, about 1960 ms, and both start
     * after a 100 ms delay.
     */
    private void startSuccessAnimation() {
        PropertyValuesHolder scaleXPVH = PropertyValuesHolder.ofFloat("scaleX", 0.8F, 1F);
        PropertyValuesHolder scaleYPVH = PropertyValuesHolder.ofFloat("scaleY", 0.8F, 1F);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(ivRegStatus, scaleXPVH, scaleYPVH);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.setDuration(400L);

        PropertyValuesHolder rotationPVH = PropertyValuesHolder.ofFloat("Rotation", 3F, -3F, 0F);
        ObjectAnimator rotationObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(ivRegStatus, rotationPVH);
        rotationObjectAnimator.setInterpolator(new LinearInterpolator());
        rotationObjectAnimator.setDuration(280L);
        rotationObjectAnimator.setRepeatCount(6);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(objectAnimator, rotationObjectAnimator);
        set.setTarget(ivRegStatus);
        set.setStartDelay(100L);
        set.start();
    }

    /**
     * The argument is a string resource id shown as the error hint, not a status code.
     */
    private void setMemberRegInfo(int code) {
        ivRegStatus.setImageResource(R.drawable.game100d_icon_failure);
        tvRegStatusMsg.setText(R.string.game100d_register_error);
        tvRegErrorHint.setVisibility(View.VISIBLE);
        tvRegErrorHint.setText(code);
        tvRegStatusBack.setText(R.string.game100d_back_register);
    }

    private void exitSdk() {
        Delegate.loginCallback.onSuccess("C502570000000", mMemberInfo);
        UIManager.build().exit();
    }

    /**
     * After success, back reports the member as logged in and closes the SDK UI through UIManager;
     * on failure it only finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (TextUtils.equals("C502570000000", mRegStatusCode)) {
            exitSdk();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (ivRegStatus != null) {
            ivRegStatus.clearAnimation();
        }
        super.onDestroy();
    }

}
