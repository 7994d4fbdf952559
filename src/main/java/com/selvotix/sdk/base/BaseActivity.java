/*
 * Base for the SDK's screens. onCreate registers the activity with UIManager, sets the orientation
 * from the global config and colours the status bar. It then calls getExtraFromBundle,
 * setContentView with getActivityLayoutId, initView and initPresenter in that order. Subclasses
 * can rely on extras being read before views exist, and on views existing before the presenter.
 * onDestroy hides the loading dialog and unregisters from UIManager.
 */
package com.selvotix.sdk.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.selvotix.sdk.GameSdkEntry;
import com.selvotix.sdk.R;
import com.selvotix.sdk.config.GameConfig;
import com.selvotix.sdk.manager.UIManager;
import com.selvotix.sdk.tools.statusbar.IStatusBar;
import com.selvotix.sdk.tools.statusbar.StatusBarFactory;

/** The SDK's screens: config and orientation, extras, layout, views, presenter, in that order. */
public abstract class BaseActivity extends Activity {

    protected String mOrientation;
    protected GameConfig config;
    private ProgressDialog mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIManager.build().add(this);
        config = GameSdkEntry.getConfig();
        // Before a successful SDK init the config is null, which leads to portrait.
        mOrientation = config == null ? null : config.orientation;
        // Only the exact string "Landscape" selects landscape; any other value, e.g. "landscape",
        // gives sensor portrait.
        setRequestedOrientation(TextUtils.equals(mOrientation, "Landscape")
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        IStatusBar statusBar = StatusBarFactory.create();
        // The factory may return no implementation, and the status bar then keeps its default
        // colour.
        if (statusBar != null) {
            statusBar.setStatusBarColor(getWindow(), getColor(R.color.game100d_status_bar), true);
        }
        getExtraFromBundle(getIntent());
        setContentView(getActivityLayoutId());
        initView();
        initPresenter();
    }

    protected abstract int getActivityLayoutId();

    protected abstract void initView();

    protected void initPresenter() {
    }

    protected String getLoadingMessage() {
        return null;
    }

    protected void getExtraFromBundle(Intent intent) {
    }

    protected void showLoading() {
        // One dialog per activity is created lazily and reused; the user cannot cancel it.
        if (mLoading == null) {
            mLoading = new ProgressDialog(this);
            mLoading.setCancelable(false);
        }
        // The message is re-read on each show; the default null shows no message.
        mLoading.setMessage(getLoadingMessage());
        mLoading.show();
    }

    protected void hideLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before the activity is destroyed, so it does not outlive
        // its window.
        hideLoading();
        // Mirrors the add in onCreate, so UIManager drops its reference to this activity.
        UIManager.build().remove(this);
        super.onDestroy();
    }
}
