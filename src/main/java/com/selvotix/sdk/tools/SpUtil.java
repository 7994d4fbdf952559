/*
 * Keeps one member as Gson JSON under a fixed key in the private game_sdk preferences, which init
 * opens.
 */
package com.selvotix.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvotix.sdk.mvp.model.MemberInfo;

/** Keeps the logged-in member across starts. */
public class SpUtil {

    private static final String KEY_MEMBER = "member_info";
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences("game_sdk", Context.MODE_PRIVATE);
    }

    public static void saveMemberInfo(MemberInfo memberInfo) {
        // commit writes to disk before returning, and MemberServer calls this from its worker
        // thread.
        sPreferences.edit().putString(KEY_MEMBER, GsonUtils.toJson(memberInfo)).commit();
    }

    public static MemberInfo getMemberInfo() {
        // With nothing stored, getString gives null and Gson turns that null into null, so no
        // stored member reads as null.
        return sPreferences == null ? null
                : GsonUtils.GsonToBean(sPreferences.getString(KEY_MEMBER, null), MemberInfo.class);
    }

    /** True if a member was stored. */
    public static boolean clearMemberInfo() {
        if (sPreferences == null || !sPreferences.contains(KEY_MEMBER)) {
            return false;
        }
        return sPreferences.edit().remove(KEY_MEMBER).commit();
    }
}
