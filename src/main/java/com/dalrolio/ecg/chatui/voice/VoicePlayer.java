/*
 * Plays one voice message at a time through a singleton MediaPlayer, pausing the game's background
 * music while it plays and resuming it on stop, finish or error. playVoice first ends any playback
 * in progress, reporting finish to the old listener, then checks the new message and opens its
 * local file synchronously. mMessage, mListener and mPlayer are the shared state: a non-null
 * mMessage marks a playback in progress, and stopVoice, completion and error all clear it.
 * Listener callbacks come from playVoice itself or from MediaPlayer's completion and error events.
 */
package com.dalrolio.ecg.chatui.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.ecg.chatui.data.model.IMessage;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 播放单例
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "VoicePlayer";

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile VoicePlayer sInstance;

    private Context mContext;
    private MediaPlayer mPlayer;

    private IMessage mMessage;
    private OnPlayListener mListener;

    public static VoicePlayer getInstance() {

        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (sInstance == null) {
            synchronized (VoicePlayer.class) {
                if (sInstance == null) {
                    sInstance = new VoicePlayer();
                }
            }
        }
        return sInstance;
    }

    private VoicePlayer() {
        // The context is fetched once here and reused as the data-source context for every
        // playback.
        mContext = UIManager.getContext();
    }

    public void playVoice(IMessage msg, OnPlayListener listener) {
        SDKLog.d(TAG, "playVoice");
        // 先停止上一次播放
        stopPreviousVoice();
        // The check runs after the stop, so a rejected message still ends the previous playback.
        if (!checkVoiceMessage(msg)) {
            SDKLog.d(TAG, "playVoice check failed!");
            // Only the new listener gets the error; the old one already got onPlayFinish.
            if (listener != null) {
                listener.onPlayError();
            }
            return;
        }
        mMessage = msg;
        mListener = listener;
        // mMessage must be set before startVoice, which reads its local path.
        startVoice(listener);
    }

    private void stopPreviousVoice() {
        // Copied to locals because stopVoice clears both fields before the listener is called.
        IMessage message = mMessage;
        OnPlayListener listener = mListener;
        if (message != null) {
            stopVoice();
            if (listener != null) {
                listener.onPlayFinish();
            }
        }
    }

    public boolean isPlaying(IMessage msg) {
        if (msg == null) {
            return false;
        }
        // Compares by identity, so a different message object with the same path counts as not
        // playing.
        if (msg == mMessage) {
            if (msg.getLocalPath().equals(mMessage.getLocalPath())) {
                return isPlaying();
            }
        }
        return false;
    }

    private void startVoice(OnPlayListener listener) {
        SDKLog.d(TAG, "startVoice");
        try {
            final String source = mMessage.getLocalPath();
            if (TextUtils.isEmpty(source)) {
                throw new IllegalArgumentException("Source is null!");
            }
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setDataSource(mContext, Uri.fromFile(new File(source)));
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare blocks until the file is ready; a failure here or in any earlier step lands
            // in the catch.
            mPlayer.prepare();
            mPlayer.start();

            // Game music is paused only after start has succeeded.
            pauseGameMusic();
        } catch (Exception e) {
            SDKLog.e(TAG, "prepare() failed");
            // stopVoice frees the half-built player and clears the fields, which is why the error
            // goes to the listener parameter rather than mListener.
            stopVoice();
            onPlayError(listener);
        }
    }

    public void stopVoice() {
        SDKLog.d(TAG, "stopVoice");
        stopMediaPlayer();
        // stopVoice itself never notifies the listener; callers that need onPlayFinish go through
        // stopPreviousVoice.
        mMessage = null;
        mListener = null;

        // Music is resumed even when nothing was playing.
        resumeGameMusic();
    }

    private void stopMediaPlayer() {
        if (mPlayer != null) {
            // stop is called only while playing; reset and release then free the native player.
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Stops only while audio is actually playing, and the listener then gets onPlayFinish.
     */
    public void onPause() {
        if (isPlaying()) {
            stopPreviousVoice();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        SDKLog.i(TAG, "onCompletion");
        // The listener is notified before release; mListener stays set until the next playVoice or
        // stopVoice replaces or clears it.
        onPlayFinish(mListener);
        stopMediaPlayer();
        mMessage = null;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        SDKLog.i(TAG, "onError() what:" + what + ", extra:" + extra);
        onPlayError(mListener);
        // A player in its error state is only released.
        mPlayer.release();
        mPlayer = null;
        mMessage = null;
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void onPlayFinish(OnPlayListener listener) {
        if (listener != null) {
            listener.onPlayFinish();
        }
        resumeGameMusic();
    }

    private void onPlayError(OnPlayListener listener) {
        if (listener != null) {
            listener.onPlayError();
        }
        resumeGameMusic();
    }

    public static void resumeGameMusic() {
        try {
            // Reflection lets this run without the cocos2d-x class present; if the lookup or call
            // fails, the exception is swallowed and nothing happens.
            Class cls = Class.forName("org.cocos2dx.lib.Cocos2dxHelper");
            Method method = cls.getMethod("resumeBackgroundMusic");
            method.invoke(null);
        } catch (Exception e) {
        }
    }

    public static void pauseGameMusic() {
        try {
            // Same reflective lookup as resumeGameMusic, calling the pause method instead.
            Class cls = Class.forName("org.cocos2dx.lib.Cocos2dxHelper");
            Method method = cls.getMethod("pauseBackgroundMusic");
            method.invoke(null);
        } catch (Exception e) {
        }
    }

    private boolean checkVoiceMessage(IMessage msg) {
        if (msg == null) {
            return false;
        }
        // Type 5 is a voice message
        return 5 == msg.getType() && !msg.isExpire() && msg.isValid();
    }

    /**
     * onPlayError reports a rejected message, a failed start or a player error; onPlayFinish
     * reports natural completion or being replaced or paused.
     */
    public interface OnPlayListener {
        // 播放失败
        void onPlayError();

        // 播放完成
        void onPlayFinish();
    }
}
