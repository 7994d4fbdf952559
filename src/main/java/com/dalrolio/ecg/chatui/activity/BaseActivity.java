/*
 * Gives subclasses a fixed start-up sequence and one CompositeDisposable that is disposed with the
 * screen. The resumed screen is recorded in ChatServiceController.currentActivity. The action bar
 * looked up by id must be in the layout set by createView, because initActionbarView runs right
 * after it. finish plays a slide-out to the right.
 */
package com.dalrolio.ecg.chatui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A chat screen opened from another chat screen. onCreate runs initData(state), createView,
 * initActionbarView, initView, initData(); a recreated screen gets its intent's extras back as
 * its state. The action bar's back closes the screen, its close returns to the game.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected CompositeDisposable mDisposable;
    protected Actionbar mActionbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any init step, so subclasses can add subscriptions from the first
        // initData on.
        mDisposable = new CompositeDisposable();
        initData(savedInstanceState);
        createView();
        // createView must already have set the content view, or findViewById returns null here.
        initActionbarView();
        initView();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the starting extras into the saved state, so a recreated screen finds the same
        // keys in initData(savedInstanceState).
        if (getIntent().getExtras() != null) outState.putAll(getIntent().getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatServiceController.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        // Cancels every subscription the screen added, so no result arrives after destruction.
        mDisposable.dispose();
        // Clears the shared reference only if it still points here, so a newer screen that has
        // already resumed is not wiped.
        if (ChatServiceController.currentActivity == this) ChatServiceController.currentActivity = null;
        super.onDestroy();
    }

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void createView();

    protected abstract void initView();

    protected abstract void initData();

    protected void initActionbarView() {
        mActionbar = (Actionbar) findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ecg_chatui_actionbar_back) {
                    onBackPressed();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
                    GameAction.showGameActivity(BaseActivity.this, false);
                }
            }
        });
    }

    protected void setActionbar(String title) {
        mActionbar.setTitle(title);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, so this slide replaces the default exit animation.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
