/*
 * Starts the SDK's registration, password-recovery and member-info screens from a given context.
 */
package com.selvotix.sdk.ui;

import android.content.Context;
import android.content.Intent;

import com.selvotix.sdk.mvp.model.MemberInfo;

/** Opens the SDK's screens. */
public class UIHelper {

    public static void startMemberReg(Context context) {
        context.startActivity(new Intent(context, MemberRegActivity.class));
    }

    public static void startFindPassword(Context context) {
        context.startActivity(new Intent(context, FindPasswordActivity.class));
    }

    public static void startRegInfo(Context context, String code, MemberInfo memberInfo) {
        Intent intent = new Intent(context, MemberInfoActivity.class);
        intent.putExtra("register_result_state_code", code);
        // MemberInfo is Serializable, so it travels in the intent; MemberInfoActivity must read it
        // under these same key strings.
        intent.putExtra("register_result_member_info", memberInfo);
        context.startActivity(intent);
    }
}
