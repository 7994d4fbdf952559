/*
 * Builds a frame with one centred button that pauses or resumes the attached player and then
 * relabels itself. show adds the frame to the anchor on first use, makes it visible and schedules
 * it to hide. setAnchorView must come before show, or show does nothing. setMediaPlayer must come
 * before a tap, or the tap is ignored.
 */
package com.dalrolio.chatservice.view.video;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.dalrolio.chatservice.R;

/**
 * Playback controls over a video: one pause/play button at the bottom of the anchor, shown on
 * request and hidden again after a few seconds.
 */
public class VideoControllerView extends FrameLayout {
    private static final int SHOW_MILLIS = 3000;

    public interface OnControlStatusListener {
        void onStart();

        void onPause();
    }

    private final Button mPauseButton;
    private ViewGroup mAnchor;
    private MediaController.MediaPlayerControl mPlayer;
    private OnControlStatusListener mListener;

    /**
     * Only hides the frame; it stays attached to the anchor, so a later show reuses it.
     */
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        mPauseButton = new Button(context);
        addView(mPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePausePlay();
            }
        });
        setVisibility(GONE);
    }

    public void setAnchorView(ViewGroup anchor) {
        mAnchor = anchor;
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
    }

    public void setOnControlStatusListener(OnControlStatusListener listener) {
        mListener = listener;
    }

    public boolean isShowing() {
        // Both attached and visible are needed, since hiding leaves the frame attached.
        return getParent() != null && getVisibility() == VISIBLE;
    }

    public void show() {
        if (mAnchor == null) {
            return;
        }
        if (getParent() == null) {
            // Added only once, along the anchor's bottom at full width.
            mAnchor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        setVisibility(VISIBLE);
        updatePausePlay();
        // Cancels the pending hide, so each show restarts the full 3 seconds; e.g. a second show
        // 2.5 s after the first keeps the controls until 5.5 s.
        removeCallbacks(mHide);
        postDelayed(mHide, SHOW_MILLIS);
    }

    public void updatePausePlay() {
        // Without a player the button shows the play label.
        mPauseButton.setText(mPlayer != null && mPlayer.isPlaying() ? R.string.chat_video_pause : R.string.chat_video_play);
    }

    private void togglePausePlay() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            if (mListener != null) {
                mListener.onPause();
            }
        } else {
            mPlayer.start();
            if (mListener != null) {
                mListener.onStart();
            }
        }
        // Reads the label back from the player's state after the toggle, rather than assuming the
        // state changed.
        updatePausePlay();
    }
}
