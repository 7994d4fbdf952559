package com.dalrolio.timeline.view;

import android.app.Activity;

import pub.devrel.easypermissions.EasyPermissions;

/** The timeline screens' base: permission answers go to EasyPermissions, which calls the screen back. */
public class BaseActivity extends Activity {
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
