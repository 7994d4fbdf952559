/*
 * Drives runtime permission requests for fixed permission sets through one shared instance. A
 * check method tests whether a set is granted. If it is not, it stores a PermissionBase subclass
 * as the single pending request and picks a first dialog: an info dialog before the first request
 * or when a rationale is due, otherwise a manual-settings dialog. Confirming an info or explain
 * dialog calls onInfoDialogConfirm, which marks the set as requested in shared preferences and
 * asks the system. The host activity must forward its result to onRequestPermissionsResult, and
 * setMainActivity must be called first, since rationale checks and preference reads dereference
 * that activity.
 */
package org.dalvaria.IF.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.chatservice.util.SharePreferenceUtil;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class PermissionSupervisor {
    /**
     * Inner, non-static class: each request reaches the supervisor's mainActivity and pending
     * permissionBase, so instances must be created through a supervisor instance. Subclasses only
     * fill these fields in their constructors.
     */
    public abstract class PermissionBase {
        protected int requestCode;
        protected String[] permissions;
        protected String requestedSharePreferenceKey;
        protected String langInfo;
        protected String langExplain;
        protected String langManual;
        /**
         * true: explain dialogs get a second button, and a blocked set shows a plain manual
         * dialog. false: one button, and the manual dialog opens the settings page.
         */
        protected boolean couldCancel = true;
        protected Activity dialogParent;
        protected PermissionRequestListener listener = null;

        /**
         * True if a rationale is due for any permission in the set, checked against mainActivity
         * rather than dialogParent. It is false before any request and after the user blocked the
         * permission.
         */
        protected boolean shouldShowRequestPermissionRationale() {
            for(String singlePermission : permissions) {
                if(ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, singlePermission)){
                    return true;
                }
            }
            return false;
        }

        /**
         * The info dialog's confirm reports langInfo to onInfoDialogConfirm, which starts the
         * system request.
         */
        protected void showInfoDialog() {
            String message = LanguageManager.getLangByKey(langInfo);
            PermissionHelper.showPermissionDialog(dialogParent,message,langInfo,true,null, couldCancel, false);
        }

        protected void showExplainDialog() {
            String message = LanguageManager.getLangByKey(langExplain);
            // Declining the explain dialog ends the request and frees the pending slot; confirming
            // it asks the system again, as the info dialog does.
            View.OnClickListener onclicklistener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRequestOver();
                }
            };
            PermissionHelper.showPermissionDialog(dialogParent,message,langExplain,true,onclicklistener, couldCancel, false);
        }

        /**
         * Manual dialogs pass promtPermission false, so confirming only closes them; the jump
         * variant opens the app's settings page instead.
         */
        protected void showManualDialog() {
            String message = LanguageManager.getLangByKey(langManual);
            PermissionHelper.showPermissionDialog(dialogParent,message,langManual,false,null, couldCancel, false);
        }

        protected void showManualDialogAndJump() {
            String message = LanguageManager.getLangByKey(langManual);
            PermissionHelper.showPermissionDialog(dialogParent,message,langManual,false,null,couldCancel, true);
        }

        protected void actualGetPermissions () {
            // The flag is written before asking so that a later requestPermission with no
            // rationale due treats the set as already refused and skips the info dialog.
            SharePreferenceUtil.setPreferenceBoolean(mainActivity.getApplicationContext(),requestedSharePreferenceKey, true);
            // All sets share request code 4103, so the result is matched to the pending request
            // rather than by its code.
            ActivityCompat.requestPermissions(dialogParent,permissions,requestCode);
        }

        /**
         * Frees the pending slot without notifying the listener.
         */
        public void onRequestOver() {
            permissionBase = null;
        }

        public void onRequestSucess() {
            // The slot is cleared before the listener runs, so the listener may start a new
            // request.
            permissionBase = null;
            if(listener != null) {
                listener.onRequestSucess();
            }
        }

        public boolean getCouldCancel() {
            return couldCancel;
       }
    }

    public class LordPortraitPermission extends PermissionBase {
        public LordPortraitPermission(Activity activity, PermissionRequestListener requestListener) {
            requestCode = REQUEST_CODE_LORD_PORTRAIT;
            permissions = PERMISSIONS_LORD_PORTRAIT;
            requestedSharePreferenceKey = REQUESTED_SP_KEY_LORD_PORTRAIT;
            langInfo = LANG_INFO_LORD_PORTRAIT;
            langExplain = LANG_EXPLAIN_LORD_PORTRAIT;
            langManual = LANG_MANUAL_LORD_PORTRAIT;
            dialogParent = activity;
            listener = requestListener;
        }

        /**
         * After the listener runs, opens the camera and asks it to write image.jpg in external
         * storage through a content Uri. The Uri comes from the FileProvider whose authority is
         * the package name plus ".fileprovider", which must be declared for the app. The result
         * returns to dialogParent with request code 72000.
         */
        @Override
        public void onRequestSucess() {
            super.onRequestSucess();
            //打开照相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(Environment.getExternalStorageDirectory(), "image.jpg");
            //通过FileProvider创建一个content类型的Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", file));
            dialogParent.startActivityForResult(intent, 72000);
        }
    }

    public class ReadPhoneStatePermission extends PermissionBase {
        public ReadPhoneStatePermission(Activity activity, PermissionRequestListener requestListener) {
            requestCode = REQUEST_CODE_READ_PHONE_STATE;
            permissions = PERMISSIONS_READ_PHONE_STATE;
            requestedSharePreferenceKey = REQUESTED_SP_KEY_READ_PHONE_STATE;
            langInfo = LANG_INFO_READ_PHONE_STATE;
            langExplain = LANG_EXPLAIN_READ_PHONE_STATE;
            langManual = LANG_MANUAL_READ_PHONE_STATE;
            dialogParent = activity;
            listener = requestListener;
            // Not cancelable: explain dialogs show one button, and a blocked set sends the user to
            // the settings page.
            couldCancel = false;
        }
    }

    public class ReadWriteStoragePermission extends PermissionBase {
        public ReadWriteStoragePermission(Activity activity, PermissionRequestListener requestListener) {
            requestCode = REQUEST_CODE_READ_WRITE_STORAGE;
            permissions = PERMISSIONS_READ_WRITE_STORAGE;
            requestedSharePreferenceKey = REQUESTED_SP_KEY_READ_WRITE_STORAGE;
            langInfo = LANG_INFO_READ_WRITE_STORAGE;
            langExplain = LANG_EXPLAIN_READ_WRITE_STORAGE;
            langManual = LANG_MANUAL_READ_WRITE_STORAGE;
            dialogParent = activity;
            listener = requestListener;
            // Not cancelable, with the same dialog behaviour as the phone-state set.
            couldCancel = false;
        }
    }

    private static PermissionSupervisor instance = null;

    /**
     * Created lazily on first use and kept in a static field; the check methods and dialog
     * callbacks all go through this one instance.
     */
    public static PermissionSupervisor getInstance () {
        if(instance == null){
            instance = new PermissionSupervisor();
        }
        return instance;
    }

    /**
     * All three codes have the same value, so the request code alone does not tell the sets apart.
     */
    private final static int REQUEST_CODE_LORD_PORTRAIT = 4103;
    private final static int REQUEST_CODE_READ_PHONE_STATE = 4103;
    private final static int REQUEST_CODE_READ_WRITE_STORAGE = 4103;

    /**
     * onRequestPermissionsResult judges success by the first entry only, e.g. CAMERA here and
     * READ_PHONE_STATE in the next set.
     */
    private static final String[] PERMISSIONS_LORD_PORTRAIT = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] PERMISSIONS_READ_PHONE_STATE = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] PERMISSIONS_READ_WRITE_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Shared-preference keys recording that the system request was made at least once for a set.
     */
    private static final String REQUESTED_SP_KEY_LORD_PORTRAIT = "PERMISSIONS_LORD_PORTRAIT_REQUESTED";
    private static final String REQUESTED_SP_KEY_READ_PHONE_STATE = "PERMISSIONS_READ_PHONE_STATE_REQUESTED";
    private static final String REQUESTED_SP_KEY_READ_WRITE_STORAGE = "PERMISSIONS_READ_WRITE_STORAGE_REQUESTED";

    private Activity mainActivity = null;
    /**
     * The single pending request: a new request replaces it, and it is cleared on success or when
     * a request ends.
     */
    private PermissionBase permissionBase = null;

    /**
     * Lang keys for each set's info, explain and manual texts, passed to
     * LanguageManager.getLangByKey; a dialog's key is also how onInfoDialogConfirm recognizes it.
     */
    private static final String LANG_EXPLAIN_LORD_PORTRAIT = "2100018";
    private static final String LANG_INFO_LORD_PORTRAIT = "2100017";
    private static final String LANG_MANUAL_LORD_PORTRAIT = "2100019";

    private static final String LANG_EXPLAIN_READ_PHONE_STATE = "9711195";
    private static final String LANG_INFO_READ_PHONE_STATE = "9711194";
    private static final String LANG_MANUAL_READ_PHONE_STATE = "9711196";
    
    private static final String LANG_EXPLAIN_READ_WRITE_STORAGE = "2100013";
    private static final String LANG_INFO_READ_WRITE_STORAGE = "132133";
    private static final String LANG_MANUAL_READ_WRITE_STORAGE = "132497";

    public void setMainActivity(Activity activity) {
        this.mainActivity =  activity;
    }

    /**
     * getPermission only matters when a cancelable set was refused before and no rationale is due:
     * true shows the manual dialog, false ends silently. In both cases a cancelable set's slot is
     * freed at once, while the jump variant keeps it pending.
     */
    public void requestPermission(PermissionBase thePermissionBase, boolean getPermission) {
        // A request that is still pending is only logged and then replaced.
        if(permissionBase != null) {
            LogUtil.trackMessage("permissionBase is not null in requestPermission()");
        }

        permissionBase = thePermissionBase;

        // Returning here leaves the new request stored as pending.
        if(permissionBase.dialogParent == null) {
            LogUtil.trackMessage("dialogParent is null in requestPermission()");
            return;
        }

        // A rationale is due when the user denied before without blocking, so the info dialog
        // explains and asks again.
        if(permissionBase.shouldShowRequestPermissionRationale()) {
            permissionBase.showInfoDialog();
        } else {
            // No rationale and no earlier request means a first request; no rationale after a
            // request means the user blocked it, so only the settings page can grant it.
            boolean requested = SharePreferenceUtil.getSharePreferenceBoolean(mainActivity.getApplicationContext(),permissionBase.requestedSharePreferenceKey,false);

            if(!requested) {//第一次申请权限，先弹出说明框
                permissionBase.showInfoDialog();
            } else {//已经申请过权限，弹出手动设置权限的框
                if(permissionBase.getCouldCancel()){
                    if(getPermission){
                        permissionBase.showManualDialog();
                    }
                    permissionBase.onRequestOver();
                }else{
                    permissionBase.showManualDialogAndJump();
                }
            }
        }
    }



    /**
     * Called by the confirm button of dialogs with promtPermission set. Only the pending request's
     * info or explain key starts the system request, so an empty key or a dialog from a replaced
     * request does nothing.
     */
    public void onInfoDialogConfirm(String key) {
        if(StringUtils.isEmpty(key) || permissionBase == null) {
            return;
        }

        if(key.equals(permissionBase.langInfo) || key.equals(permissionBase.langExplain)) {
            permissionBase.actualGetPermissions();
        }

    }

    /**
     * The host activity must forward its permission result callback here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(permissionBase == null) {
            LogUtil.trackMessage("permissionBase is null in onRequestPermissionsResult()");
            return;
        }

        if(requestCode == permissionBase.requestCode) {
            // Only grantResults[0] is checked, so for the phone-state set a granted
            // READ_PHONE_STATE counts as success whatever the storage entries say. An empty array
            // counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionBase.onRequestSucess();
            } else {
                // No rationale after a denial means the user chose not to be asked again;
                // otherwise the explain dialog offers another try.
                if(!permissionBase.shouldShowRequestPermissionRationale()) {
                	if(permissionBase.getCouldCancel()){
                		permissionBase.showManualDialog();
                        permissionBase.onRequestOver();
                	}else{
                		permissionBase.showManualDialogAndJump();
                	}
                } else {
                    permissionBase.showExplainDialog();
                }
            }
        }
    }

    /**
     * Stops at the first permission not granted; an empty array or an unset mainActivity yields
     * true.
     */
    public boolean isPermissionsAvaiable(String[] permissions) {
        boolean hasPermissions = true;
        if(mainActivity == null){
            return true;
        }

        for (String permission : permissions) {
            int permissionCheck = ActivityCompat.checkSelfPermission(mainActivity,permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
                break;
            }
        }

        return hasPermissions;
    }

    /**
     * When the camera is already granted, success runs directly and true is returned. That clears
     * whatever request is pending, runs the listener and opens the camera.
     */
    public boolean checkLordPortraitPermissions (Activity activity, PermissionRequestListener requestListener) {
        LordPortraitPermission lordPortraitPermission = new LordPortraitPermission(activity, requestListener);
        // Only the camera is checked: ACTION_IMAGE_CAPTURE needs it and it is the result that
        // decides; storage is never granted to a target-34 app on Android 13+.
        if(!isPermissionsAvaiable(new String[] {Manifest.permission.CAMERA})) {
            requestPermission(lordPortraitPermission, true);
            return false;
        }
        lordPortraitPermission.onRequestSucess();

        return true;
    }

    /**
     * When already granted, returns true without calling the listener, so the caller goes on by
     * itself. A request is built only when a permission is missing.
     */
    public boolean checkReadPhoneStatePermissions (Activity activity, PermissionRequestListener requestListener) {
        boolean hasPermissions = isPermissionsAvaiable(PERMISSIONS_READ_PHONE_STATE);

        if(!hasPermissions) {
            ReadPhoneStatePermission readPhoneStatePermission = new ReadPhoneStatePermission(activity, requestListener);
            requestPermission(readPhoneStatePermission, true);
            return false;
        }


        return true;
    }
    /**
     * Makes no runtime request and leaves the listener untouched; it only reports whether the
     * app's private files directory is writable.
     */
    public boolean checkReadWriteStoragePermissions (Activity activity, PermissionRequestListener requestListener) {
        return activity.getFilesDir().canWrite();
    }



}
