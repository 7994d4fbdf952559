/*
 * Full-screen player that floats a FullScreenVideoFloatView over the activity through its
 * WindowManager. showVideo adds the view, sets the source from IVideoInfo (Uri first, then path)
 * and registers itself as the view's listener; playVideo then starts playback. Stop, completion
 * and error callbacks all go to release, which tears the view down and calls the onVideoPlayFinish
 * hook for subclasses. mViewRemove stops the view being removed twice. mAddFailed stops showVideo
 * after a failed add whose error path has already released.
 */
package com.dalrolio.chatservice.chatui.video.impl;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.chatui.video.IVideoInfo;
import com.dalrolio.chatservice.chatui.video.IVideoPlayer;
import com.dalrolio.chatservice.view.video.FullScreenVideoFloatView;
import com.dalrolio.chatservice.view.video.VideoPlayListener;

public class BaseVideoPlayer implements IVideoPlayer, VideoPlayListener {
    private static final String TAG = "BaseVideoPlayer";

    protected FullScreenVideoFloatView mPlayerView;
    protected Activity mActivity;
    protected IVideoInfo mIVideoInfo;
    /**
     * True once the view has been removed; reset on each successful add.
     */
    private boolean mViewRemove = false;
    /**
     * Set when adding the view to the window failed and the error path has already run.
     */
    private boolean mAddFailed = false;

    @Override
    public void showVideo(Activity activity, IVideoInfo videoInfo) {
        mActivity = activity;

        mIVideoInfo = videoInfo;

        addVideoToWindow();
        // The failed add already ran onPlayError and so release; continuing would set up a missing
        // view.
        if (mAddFailed) {
            return;
        }

        initVideoPlayer();

        addListener();
    }

    @Override
    public boolean playVideo() {
        try {
            // Reports true whenever a view exists, not whether playback actually started; an
            // exception gives false.
            if (mPlayerView != null) {
                mPlayerView.playVideo();
                return true;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "playVideo err:", e);
        }
        return false;
    }

    /**
     * Unlike release, this neither hides the skip view nor calls onVideoPlayFinish.
     */
    @Override
    public void skipVideo() {
        if (mPlayerView != null) {
            mPlayerView.stopVideo();
            removeVideoFromWindow();
        }
    }

    @Override
    public void stopVideo() {
        if (mPlayerView != null) {
            mPlayerView.stopVideo();
            removeVideoFromWindow();
        }
        // Cleared even when removal was skipped because the activity check failed.
        mPlayerView = null;
    }

    @Override
    public void onResume() {
        if (mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
    }

    @Override
    public void onPlayStart() {
        SDKLog.d(TAG, "onPlayStart");
    }

    @Override
    public void onPlayStop() {
        release();
    }

    @Override
    public void onPlayComplete() {
        release();
    }

    @Override
    public void onPlayError() {
        release();
    }

    /**
     * Order: hide skip, detach the listener, remove the view, then run the subclass finish hook.
     */
    public void release() {
        SDKLog.d(TAG, "release");
        // hideSkipView and removeListener need mPlayerView, which removeVideoFromWindow sets to
        // null, so they must come first.
        hideSkipView();
        removeListener();
        removeVideoFromWindow();
        onVideoPlayFinish();
    }

    private void addListener() {
        if (mPlayerView != null) {
            mPlayerView.setListener(this);
        }
    }

    private void removeListener() {
        if (mPlayerView != null) {
            mPlayerView.setListener(null);
        }
    }

    private void hideSkipView() {
        if (mPlayerView != null) {
            mPlayerView.setSkipViewVisibility(false);
        }
    }

    protected void addVideoToWindow() {
        // Reset on every call so a failure from an earlier show does not block this one.
        mAddFailed = false;
        try {
            // Returns without creating a view; mPlayerView keeps any earlier value and playVideo
            // then depends on it.
            if (mIVideoInfo == null || !mIVideoInfo.isCanPlay())
                return;

            if (!UIManager.checkActivity(mActivity)) {
                return;
            }

            mPlayerView = createPlayView(mActivity);

            // Full-screen overlay at the top-left corner. It is not focusable, so key input stays
            // with the activity window. It is drawn opaque.
            WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.OPAQUE);
            mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;

            mActivity.getWindowManager().addView(mPlayerView, mWindowParams);

            // Cleared so the next removeVideoFromWindow call really removes this view.
            mViewRemove = false;
        } catch (Exception e) {
            SDKLog.e(TAG, "addVideoToWindow err:", e);
            mAddFailed = true;
            // release runs while mPlayerView may still hold a view that was never attached; the
            // next line clears it in any case.
            onPlayError();
            mPlayerView = null;
        }
    }

    protected FullScreenVideoFloatView createPlayView(Activity activity) {
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated without a parent because the view is added directly to the window.
            FullScreenVideoFloatView view = (FullScreenVideoFloatView) inflater.inflate(R.layout.chat_ui_full_screen_video, null);

            // Only the skip control is shown; loading, play and controller overlays stay off.
            view.setShowLoadEnable(false);
            view.setShowPlayEnable(false);
            view.setShowSkipEnable(true);
            view.setShowControllerEnable(false);
            return view;
        } catch (Exception e) {
            SDKLog.e(TAG, "createPlayView err:", e);
        }
        return null;
    }

    private void initVideoPlayer() {
        try {
            if (mIVideoInfo == null || !mIVideoInfo.isCanPlay())
                return;

            Uri uri = mIVideoInfo.getVideoUri();
            // With no Uri and no path the exception goes to onPlayError, which releases the view
            // before addListener, so that call does nothing and playVideo returns false.
            if (uri == null) {
                String path = mIVideoInfo.getVideoPath();
                if (!TextUtils.isEmpty(path)) {
                    SDKLog.d(TAG, "path:" + path);
                    mPlayerView.setVideoURI(path);
                } else {
                    throw new IllegalArgumentException("Not found video!");
                }
            } else {
                SDKLog.d(TAG, "uri:" + uri);
                mPlayerView.setVideoURI(uri);
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "initVideoPlayer err:", e);
            onPlayError();
        }
    }

    protected void removeVideoFromWindow() {
        SDKLog.d(TAG, "removeVideoFromWindow");

        try {
            // When the activity fails the check nothing is removed and mViewRemove stays false.
            if (!UIManager.checkActivity(mActivity)) {
                return;
            }

            if (mViewRemove)
                return;

            if (mPlayerView != null) {
                SDKLog.d(TAG, "removeVideoFromWindow");
                mActivity.getWindowManager().removeViewImmediate(mPlayerView);
                mViewRemove = true;
                mPlayerView = null;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "removeVideoFromWindow err:", e);
        }
    }

    /**
     * Empty hook; preparation needs no action here.
     */
    @Override
    public void onPlayPrepared() {

    }

    /**
     * Empty hook called last in release; subclasses override it to react to the end of playback.
     */
    public void onVideoPlayFinish() {

    }
}
