package org.dalvaria.IF;

import android.content.Intent;
import android.os.Bundle;

import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.mellaren.of.share.ShareManager;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.dalvaria.IF.permission.PermissionSupervisor;
import org.dalvaria.notifies.AmazonNotificationManager;
import org.dalvaria.stac.empire.publish.IPublishChannel;

/** The game's main activity on the engine's activity: the one instance the game's Java code reaches. */
public abstract class IF extends Cocos2dxActivity implements IWeiboHandler.Response {
    /** Share results and the Weibo share type, as the game's notifyShareResult takes them. */
    public static final int REQUEST_SUCESS = 1;
    public static final int REQUEST_ERROR = 2;
    public static final int REQUEST_CANCEL = 3;
    public static final int TYPE_WEIBO = 3;
    /** Set while a share runs in another app. */
    public static boolean isSharing = false;

    private static IF instance;

    public boolean facebookEnabled = true;
    private CallbackManager callbackManager;
    private AppEventsLogger appEventsLogger;

    public static IF getInstance() {
        return instance;
    }

    public abstract IPublishChannel getPublishImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        PermissionSupervisor.getInstance().setMainActivity(this);
        UIManager.init(this);
        ShareManager.init(this);
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    /** Facebook's callback manager of this screen (the share dialog's result comes through it), or null. */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void setAppEventsLogger(AppEventsLogger appEventsLogger) {
        this.appEventsLogger = appEventsLogger;
    }

    /** The game's call after its login: registers this device for push. */
    public void registerPushService() {
        AmazonNotificationManager.doRegisterPushService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
        ShareManager.handlerActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShareManager.onNewIntent(this, intent);
    }

    /** Weibo's answer to a share. */
    @Override
    public void onResponse(BaseResponse response) {
        ShareManager.onResponse(response);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionSupervisor.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        ShareManager.destroy();
        super.onDestroy();
        if (instance == this) instance = null;
    }
}
