package org.dalvaria.IF;

import android.os.Bundle;

import com.dalrolio.chatservice.chatui.mamager.UIManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.dalvaria.IF.permission.PermissionSupervisor;
import org.dalvaria.stac.empire.publish.IPublishChannel;

/** The game's main activity on the engine's activity: the one instance the game's Java code reaches. */
public abstract class IF extends Cocos2dxActivity {
    private static IF instance;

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
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionSupervisor.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }
}
