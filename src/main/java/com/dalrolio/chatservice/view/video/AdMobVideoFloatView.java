/*
 * Wraps an inflated video view with a play button, loading spinner, close icon and countdown
 * label, and relays playback events to a VideoPlayListener and a VideoDot tracker. Child views are
 * found and wired once the layout is inflated; the host then calls setVideoURI before playVideo,
 * and forwards its own lifecycle to onPause and onResume. MediaPlayer callbacks and the
 * controller's start and pause callbacks all lead into updatePlayButton and updateLoadStatus,
 * which gate visibility through the mShow*Enable flags. The position saved in mCurrentPosition
 * links each onPause to the next onResume.
 */
package com.dalrolio.chatservice.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.log.SDKLog;

public class AdMobVideoFloatView extends FrameLayout {

    private static final String TAG = "AdMobVideoFloatView";
    private AdMobVideoView mVideoView;
    private FrameLayout mVideoOverlayView;
    private ImageView mPlayButton;
    private ProgressBar mLoadProgressBar;
    private VideoControllerView mController;
    private VideoPlayListener mListener;
    private Uri mUri;
    /**
     * Position captured by onPause and used by onResume to seek back; stays 0 until the first
     * onPause.
     */
    private int mCurrentPosition;
    /**
     * With all three flags false and not changed in this class, updateLoadStatus and
     * updatePlayButton leave their views GONE and the touch listener never shows the controller.
     */
    private boolean mShowLoadEnable = false;
    private boolean mShowPlayEnable = false;
    private boolean mShowControllerEnable = false;
    /**
     * Created anew by each setVideoURI call and null before that, so playVideo or stopVideo called
     * earlier skip the tracker events.
     */
    private VideoDot mDot;

    private ImageView mCloseView;
    private LinearLayout mVideoCloseView;
    private TextView mCountTimerView;
    private OnClickListener mCloseListener;

    public AdMobVideoFloatView(Context context) {
        super(context);
    }

    public AdMobVideoFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdMobVideoFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children are resolved here rather than in the constructors because findViewById finds them
     * only after inflation; the ids must exist in this view's layout or the listener wiring in
     * initView throws.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mVideoView = findViewById(R.id.ad_mob_video_container);
        mVideoOverlayView = findViewById(R.id.ad_mob_video_overlay_container);
        mPlayButton = findViewById(R.id.ad_mob_video_play);
        mLoadProgressBar = findViewById(R.id.ad_mob_video_progress_bar);

        mVideoCloseView = findViewById(R.id.ad_mob_video_close_container);
        mCountTimerView = findViewById(R.id.ad_mob_video_count_timer);
        mCloseView = findViewById(R.id.ad_mob_video_close_icon);

        mController = new VideoControllerView(getContext());
        mController.setAnchorView(this);
        // The controller drives and observes the same video view, and anchors itself to this frame
        // when shown.
        mController.setMediaPlayer(mVideoView);

        mVideoView.setOnCompletionListener(mCompletionListener);
        mVideoView.setOnErrorListener(mErrorListener);
        // The info listener is registered only from API 17; updateLoadStatus also returns early
        // below that level, so the spinner is never toggled on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mVideoView.setOnInfoListener(mInfoListener);
        }
        mVideoView.setOnPreparedListener(mPreparedListener);

        mController.setOnControlStatusListener(mControlStatusListener);

        mPlayButton.setOnClickListener(mClickListener);
        mCloseView.setOnClickListener(mCloseWrapListener);
        this.setOnTouchListener(mTouchListener);
    }

    private void updateLoadStatus(boolean showLoad) {
        if (mLoadProgressBar == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        // The spinner is visible only when loading is requested and mShowLoadEnable is set; every
        // other combination makes it GONE.
        mLoadProgressBar.setVisibility(mShowLoadEnable && showLoad ? VISIBLE : GONE);
    }

    private void updatePlayButton(boolean playing) {
        if (mPlayButton == null) {
            return;
        }
        // When enabled, the button is the inverse of the playing state: hidden while playing,
        // visible when stopped or paused.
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
            // returning true consumes every touch on this frame, whether or not the video is
            // playing.
            if (mVideoView.isPlaying()) {
                if (!mController.isShowing() && mShowControllerEnable) {
                    mController.show();
                }
            }
            return true;
        }
    };

    /**
     * Forwards close icon taps to the host's listener; with none set, a tap only logs.
     */
    private OnClickListener mCloseWrapListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SDKLog.d(TAG, "close click.");
            if (mCloseListener != null) {
                mCloseListener.onClick(v);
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
            // and reports a start, so onPlayStart and mDot.onPlay can fire several times per
            // video, once after every rebuffer.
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
        // Each new source replaces the tracker, so tracker state from the previous video is
        // dropped.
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
        // Order matters: take focus, start, then sync the controller's pause/play button with the
        // new state; the spinner stays up until an info event reports rendering or buffering end.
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
            // Playback is stopped only if running, but mDot.dot still runs, and onPlayStop is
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

    public void setOnCloseListener(OnClickListener listener) {
        this.mCloseListener = listener;
    }

    public void onResume() {
        SDKLog.d(TAG, "onResume currentPosition:" + mCurrentPosition);
        // Seeks only when onPause saved a position above 0; otherwise it just starts, so a resume
        // before any pause does not seek.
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

    public void setDuration(int duration) {
        SDKLog.d(TAG, "setDuration duration:" + duration);
        // A positive count shows the number, e.g. 5 shows "5"; 0 or below makes the label
        // INVISIBLE, keeping its layout space, though its text is still set.
        mCountTimerView.setVisibility(duration > 0 ? VISIBLE : INVISIBLE);
        mCountTimerView.setText("" + duration);
    }
}
