package com.mellaren.of.weibo;

import android.os.Bundle;

/** Listeners of the old Weibo path (WBUtil). */
public class WBListener {

    /**
     * The old login's listener: stores a valid token and tells the game of the login as WeiBoSdk's
     * does, then sends the message that waited for the login.
     */
    public static class AuthListener extends WeiBoSdk.AuthListener {
        @Override
        public void onComplete(Bundle values) {
            super.onComplete(values);
            if (WBUtil.sendMessageFlag && WeiBoSdk.getToken() != null) {
                WBUtil.reSendMessage();
            }
        }
    }
}
