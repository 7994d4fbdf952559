package com.selvotix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selvotix.sdk.config.GameConfig;
import com.selvotix.sdk.interf.Delegate;
import com.selvotix.sdk.interf.OnSdkInitListener;
import com.selvotix.sdk.interf.OnSdkLoginListener;
import com.selvotix.sdk.tools.SpUtil;
import com.selvotix.sdk.ui.MemberLoginActivity;

/** The member SDK's entry for the game: set-up, login through the SDK's screens, logout. */
public class GameSdkEntry {

    public static final String CODE_SUCCESS = "C502570000000";
    /** Set-up refused: the config lacks its app key or secret. */
    public static final String CODE_INIT_FAILED = "E502576000001";

    private static GameConfig sConfig;

    public static boolean hasInitialized() {
        return sConfig != null;
    }

    public static GameConfig getConfig() {
        return sConfig;
    }

    /** Answers CODE_SUCCESS only for a complete config; any other set-up leaves the SDK uninitialised. */
    public static void init(Application application, GameConfig config, OnSdkInitListener listener) {
        boolean complete = application != null && config != null
                && !TextUtils.isEmpty(config.appKey) && !TextUtils.isEmpty(config.appSecret);
        sConfig = complete ? config : null;
        if (complete) {
            SpUtil.init(application);
        }
        if (listener != null) {
            listener.onSdkInit(complete ? CODE_SUCCESS : CODE_INIT_FAILED);
        }
    }

    /** Opens the login screen, whose result goes to the listener; refused before a successful init. */
    public static void login(Context context, OnSdkLoginListener listener) {
        if (!hasInitialized()) {
            listener.onFailure(CODE_INIT_FAILED, "SDK not initialized");
            return;
        }
        Delegate.loginCallback = listener;
        Intent intent = new Intent(context, MemberLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Forgets the logged-in member; true if one was stored. */
    public static boolean logout() {
        return SpUtil.clearMemberInfo();
    }
}
