/*
 * Hosts a full-screen video with a loading spinner, play button, on-screen controller and a skip
 * control with countdown, reporting playback events to a VideoPlayListener and a VideoDot tracker.
 * After inflation it wires the video view's callbacks and loads the skip icon, from a URL supplied
 * by VideoManager's splash manager when one is set. The host sets the display flags, gives a
 * source with setVideoURI, calls playVideo, and drives the skip state through setSkipDuration;
 * once skipping is enabled, a tap on the overlay or the skip icon runs stopVideo. onPause saves
 * the position that onResume seeks back to.
 */
package com.dalrolio.chatservice.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.video.VideoManager;

public class FullScreenVideoFloatView extends FrameLayout {

    private static final String TAG = "FullScreenVideoFloatView";
    private FullScreenVideoView mVideoView;
    private FrameLayout mVideoOverlayView;
    private ImageView mPlayButton;
    private ProgressBar mLoadProgressBar;
    private VideoControllerView mController;
    private VideoPlayListener mListener;
    /**
     * Position captured by onPause and used by onResume to seek back; stays 0 until the first
     * onPause.
     */
    private int mCurrentPosition;
    private Uri mUri;
    /**
     * These three default to on and can be changed by the setters; each is read when its view is
     * next updated, so a change takes effect from the next update, not at once.
     */
    private boolean mShowLoadEnable = true;
    private boolean mShowPlayEnable = true;
    private boolean mShowControllerEnable = true;
    /**
     * mShowSkipEnable gates whether the skip container may appear; mSkipEnable gates whether taps
     * stop the video and stays false until setSkipDuration receives 0 or less.
     */
    private boolean mShowSkipEnable = false;
    private boolean mSkipEnable = false;
    /**
     * Created anew by each setVideoURI call and null before that, so playVideo or stopVideo called
     * earlier skip the tracker events.
     */
    private VideoDot mDot;

    private FrameLayout mVideoSkipView;
    private TextView mCountTimerView;
    private ImageView mSkipView;

    public FullScreenVideoFloatView(Context context) {
        super(context);
    }

    public FullScreenVideoFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are resolved here because findViewById finds them only after inflation; the ids
        // must exist in this view's layout or the wiring in initView throws.
        initView();
    }

    private void initView() {
        mVideoView = findViewById(R.id.screen_video_container);
        mVideoOverlayView = findViewById(R.id.screen_video_overlay_container);
        mPlayButton = findViewById(R.id.screen_video_play);
        mLoadProgressBar = findViewById(R.id.screen_video_progress_bar);

        mVideoSkipView = findViewById(R.id.screen_video_skip_container);
        mCountTimerView = findViewById(R.id.screen_video_count_timer);
        mSkipView = findViewById(R.id.screen_video_skip_icon);

        mController = new VideoControllerView(getContext());
        mController.setAnchorView(this);
        mController.setMediaPlayer(mVideoView);

        mVideoView.setOnCompletionListener(mCompletionListener);
        mVideoView.setOnErrorListener(mErrorListener);
        // The info listener is registered only from API 17, matching the early return in
        // updateLoadStatus, so the spinner is never toggled on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mVideoView.setOnInfoListener(mInfoListener);
        }
        mVideoView.setOnPreparedListener(mPreparedListener);

        mController.setOnControlStatusListener(mControlStatusListener);

        mPlayButton.setOnClickListener(mClickListener);
        // The whole overlay and the skip icon share one listener, so either can trigger a skip
        // once it is enabled.
        mVideoOverlayView.setOnClickListener(mSkipListener);
        mSkipView.setOnClickListener(mSkipListener);
        this.setOnTouchListener(mTouchListener);

        String imageUrl = VideoManager.getInstance().getSplashManager().getSplashSkipUrl();
        // An empty or null URL uses the bundled drawable; otherwise Glide loads the URL and shows
        // that same drawable while loading and on failure.
        if (TextUtils.isEmpty(imageUrl)) {
            mSkipView.setImageResource(R.drawable.cs_play_video_speed);
        } else {
            Glide.with(getContext())
                    .load(imageUrl)
                    .apply(RequestOptions.placeholderOf(R.drawable.cs_play_video_speed).error(R.drawable.cs_play_video_speed))
                    .into(mSkipView);
        }
    }

    private void updateLoadStatus(boolean showLoad) {
        if (mLoadProgressBar == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        // Visible only when loading is requested and mShowLoadEnable is set; every other
        // combination makes the spinner GONE.
        mLoadProgressBar.setVisibility(mShowLoadEnable && showLoad ? VISIBLE : GONE);
    }

    private void updatePlayButton(boolean playing) {
        if (mPlayButton == null) {
            return;
        }
        // When enabled, the button is hidden while playing and visible when stopped or paused.
        if (mShowPlayEnable) {
            mPlayButton.setVisibility(playing ? GONE : VISIBLE);
        } else {
            mPlayButton.setVisibility(GONE);
        }
    }

    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch during playback reveals the controller if it is enabled and hidden;
            // returning true consumes every touch on this frame, playing or not.
            if (mVideoView.isPlaying()) {
                if (!mController.isShowing() && mShowControllerEnable) {
                    mController.show();
                }
            }
            return true;
        }
    };

    private OnClickListener mSkipListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SDKLog.d(TAG, "skip click.");
            // Taps are ignored while the countdown is running; once enabled, stopVideo stops
            // playback and delivers onPlayStop.
            if (mSkipEnable) {
                stopVideo();
            }
        }
    };

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The play button only starts playback and never pauses it.
            if (!mVideoView.isPlaying()) {
                playVideo();
            }
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            updatePlayButton(false);
            updateLoadStatus(false);
            if (mListener != null) {
                mListener.onPlayComplete();
            }
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            updatePlayButton(false);
            updateLoadStatus(false);
            if (mListener != null) {
                mListener.onPlayError();
            }
            // Returning true reports the error to the player as handled.
            return true;
        }
    };

    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            SDKLog.d(TAG, "onInfo what:" + what + ", extra:" + extra);
            // Buffering start shows the spinner; first-frame rendering or buffering end hides it
            // and reports a start, so onPlayStart and mDot.onPlay can repeat after every rebuffer.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    updateLoadStatus(true);
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    updateLoadStatus(false);
                    if (mListener != null) {
                        mListener.onPlayStart();
                    }
                    if (mDot != null) {
                        mDot.onPlay();
                    }
                    break;
            }
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            SDKLog.d(TAG, "onPrepared duration:" + mp.getDuration() + ", currentPosition:" + mp.getCurrentPosition());
            if (mListener != null) {
                mListener.onPlayPrepared();
            }
            if (mDot != null) {
                mDot.onReady();
            }
        }
    };

    private VideoControllerView.OnControlStatusListener mControlStatusListener = new VideoControllerView.OnControlStatusListener() {
        @Override
        public void onStart() {
            SDKLog.d(TAG, "onStart");
            updatePlayButton(true);
        }

        @Override
        public void onPause() {
            SDKLog.d(TAG, "onPause");
            updatePlayButton(false);
            updateLoadStatus(false);
        }
    };

    public void setVideoURI(String uri) {
        mUri = Uri.parse(uri);
        mVideoView.setVideoURI(mUri);
        SDKLog.d(TAG, "setVideoURI Uri:" + mUri);
        // Each new source replaces the tracker, dropping the previous video's tracker state.
        mDot = new VideoDot();
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        mVideoView.setVideoURI(mUri);
        SDKLog.d(TAG, "setVideoURI Uri:" + mUri);
        mDot = new VideoDot();
    }

    public void playVideo() {
        SDKLog.d(TAG, "playVideo");
        // Take focus and start, then sync the controller's pause/play button; the spinner stays up
        // until rendering or buffering end is reported.
        mVideoView.requestFocus();
        mVideoView.start();
        mController.updatePausePlay();
        updatePlayButton(true);
        updateLoadStatus(true);
        if (mDot != null) {
            mDot.init();
        }
    }

    public void stopVideo() {
        try {
            // Playback is stopped only if running, yet mDot.dot still runs and onPlayStop is
            // delivered from finally even when stopping throws or nothing was playing.
            if (mVideoView != null && mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
            if (mDot != null) {
                mDot.dot();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "stopVideo err:", e);
        } finally {
            if (mListener != null) {
                mListener.onPlayStop();
            }
        }
    }

    public void setListener(VideoPlayListener listener) {
        this.mListener = listener;
    }

    public void onResume() {
        SDKLog.d(TAG, "onResume currentPosition:" + mCurrentPosition);
        // Seeks only when onPause saved a position above 0; otherwise it just starts.
        if (mCurrentPosition > 0) {
            mVideoView.seekTo(mCurrentPosition);
        }
        mVideoView.start();
    }

    public void onPause() {
        SDKLog.d(TAG, "onPause");
        // The position is read before pausing so onResume can seek back to it.
        mCurrentPosition = mVideoView.getCurrentPosition();
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        updatePlayButton(false);
        updateLoadStatus(false);
    }

    public int getDuration() {
        return mVideoView == null ? 0 : mVideoView.getDuration();
    }

    public int getCurrentPosition() {
        return mVideoView == null ? 0 : mVideoView.getCurrentPosition();
    }

    public void setShowLoadEnable(boolean show) {
        mShowLoadEnable = show;
    }

    public void setShowPlayEnable(boolean show) {
        mShowPlayEnable = show;
    }

    public void setShowSkipEnable(boolean show) {
        mShowSkipEnable = show;
    }

    public void setSkipViewVisibility(boolean visibility) {
        SDKLog.d(TAG, "setSkipViewVisibility visibility:" + visibility);
        // The container shows only when setShowSkipEnable allowed it and the caller asks for it;
        // otherwise it is INVISIBLE and keeps its space.
        mVideoSkipView.setVisibility(mShowSkipEnable && visibility ? VISIBLE : INVISIBLE);
    }

    public void setSkipDuration(int duration) {
        // A positive duration, e.g. 3, leaves skipping disabled, shows "3" and hides the icon; 0
        // or below enables skipping, removes the count and shows the icon. Because this always
        // calls setSkipViewVisibility(true), setShowSkipEnable must be called first for the
        // container to appear.
        mSkipEnable = duration <= 0;
        SDKLog.d(TAG, "setSkipDuration duration:" + duration + ", skipEnable" + mSkipEnable);
        setSkipViewVisibility(true);
        if (mCountTimerView != null) {
            mCountTimerView.setVisibility(mSkipEnable ? GONE : VISIBLE);
            mCountTimerView.setText("" + duration);
        }
        if (mSkipView != null) {
            mSkipView.setVisibility(mSkipEnable ? VISIBLE : INVISIBLE);
            mSkipView.invalidate();
        }
    }

    public void setShowControllerEnable(boolean show) {
        mShowControllerEnable = show;
    }
}
