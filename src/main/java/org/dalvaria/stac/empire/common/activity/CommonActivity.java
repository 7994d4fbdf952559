/*
 * Sets up a base game activity that hands the device country and the publisher's notification
 * token to native code on creation, then tells native code whether permission requests are ready.
 * checkPermissionStatus runs its check only when the flag from a prior run has been cleared by
 * onStop. The "tencent" channel is marked ready at once, the listed channels check phone-state
 * permission, and every other channel checks storage read/write permission. Readiness is set from
 * the synchronous check result and set to true again by the listener once access is granted.
 */
package org.dalvaria.stac.empire.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.ext.Native;
import org.dalvaria.IF.IF;
import org.dalvaria.IF.permission.PermissionRequestListener;
import org.dalvaria.IF.permission.PermissionSupervisor;
import org.dalvaria.stac.empire.publish.IPublishChannel;
import org.dalvaria.util.GameContext;

public abstract class CommonActivity extends IF {
    /**
     * Request code that onActivityResult matches to run the permission check again.
     */
    public static final int REQUEST_PERMISSION_MANUALLY = 95279527;
    /**
     * Channels that check phone-state permission instead of storage permission.
     */
    private static List<String> _needRpsChannelsList = Arrays.asList("cn1", "cn_mihy", "cn_kupai", "cn_k57", "cn_samsung");

    /**
     * Guard so the permission check runs once per start of the activity.
     */
    private boolean isInitializedRequestPermission = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Native.nativeSetFromCountry(Locale.getDefault().getCountry());
        Native.nativeSetParseRegisterId(GameContext.getGamePublisher().getParseNotifyToken());
        checkPermissionStatus();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Clearing the guard lets a later onCreate or manual-permission result run the check
        // again.
        isInitializedRequestPermission = false;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(REQUEST_PERMISSION_MANUALLY == requestCode) {
            checkPermissionStatus();
        }
    }

    protected void checkPermissionStatus(){
        if(isInitializedRequestPermission) {
            return;
        }
        isInitializedRequestPermission = true;
        boolean isPermited = false;
        String publisherChannel = GameContext.getGamePublisher().getPublishChannel();
        if(publisherChannel.equals("tencent")) {
            Native.nativeSetIsRequestPermissionsReady(true);
            return;
        } else if(_needRpsChannelsList.contains(publisherChannel)){
            // The listener runs the publisher's extra processing before reporting readiness, so
            // that work is done before native code sees ready.
            isPermited = PermissionSupervisor.getInstance().checkReadPhoneStatePermissions(this, new PermissionRequestListener() {
                @Override
                public void onRequestSucess() {
                    IF.getInstance().getPublishImpl().extraProcess();
                    Native.nativeSetIsRequestPermissionsReady(true);
                    Log.d("COK_IF", "checkPermissionStatus(): rps is permitted!");
                }
            });
        } else {
            isPermited = PermissionSupervisor.getInstance().checkReadWriteStoragePermissions(this, new PermissionRequestListener() {
                @Override
                public void onRequestSucess() {
                    Native.nativeSetIsRequestPermissionsReady(true);
                    Log.d("COK_IF", "checkPermissionStatus(): rw is permitted!");
                }
            });
        }
        Log.d("COK_IF", "checkPermissionStatus(): ret=" + isPermited);
        // A false value here is later overwritten with true if the listener callback fires.
        Native.nativeSetIsRequestPermissionsReady(isPermited);
    }

    @Override
    public IPublishChannel getPublishImpl() {
        return null;
    }
}
