/*
 * Takes WeChat's answer to a share, both when the screen is created and when a running instance
 * gets a new intent. It rebuilds a SendMessageToWX.Resp from the intent extras, passes it to
 * ShareManager's WeChat share, and then closes.
 */
package com.dalvaria.cok.gp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mellaren.of.share.ShareManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/** The screen WeChat answers a share with: hands its result to the WeChat share and closes. */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleResult(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleResult(intent);
    }

    private void handleResult(Intent intent) {
        // An intent without extras carries no answer, so nothing is passed on, but the screen
        // closes either way.
        if (intent != null && intent.getExtras() != null) {
            ShareManager.getWeChatShare().onShareResult(new SendMessageToWX.Resp(intent.getExtras()));
        }
        finish();
    }
}
