/*
 * Records microphone audio to an AAC file at a path from ChatFileManager, keeping game music
 * paused while recording. startRecord releases any previous recorder, stores a start time and
 * path, and starts a new recorder. stopRecord finalizes the file and passes the path, the elapsed
 * milliseconds and the caller's flag to the listener, while cancelRecord releases the recorder and
 * deletes the file without notifying anyone. mStartTime doubles as the recording flag: -1 means
 * none, which makes getDuration return 0.
 */
package com.dalrolio.ecg.chatui.voice;

import android.content.Context;
import android.media.MediaRecorder;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.ChatFileManager;

import java.io.File;
import java.io.IOException;

public class VoiceRecord implements MediaRecorder.OnErrorListener {
    private static final String TAG = "VoiceRecord";

    private MediaRecorder mMediaRecorder;

    private VoiceRecordListener mListener;
    private String mCurrentVoicePath;
    /**
     * Wall-clock start time in milliseconds, or -1 when no recording is active or the start
     * failed.
     */
    private long mStartTime;

    public void setVoiceRecordListener(VoiceRecordListener mListener) {
        this.mListener = mListener;
    }

    public void startRecord(Context context) {
        try {
            // 停止前一次录音
            release();
            // 关闭背景音
            VoicePlayer.pauseGameMusic();

            // Set before prepare, so the reported duration includes the time prepare takes.
            mStartTime = System.currentTimeMillis();
            mCurrentVoicePath = ChatFileManager.getVoiceOutPath(context.getApplicationContext());
            mMediaRecorder = create();
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // RuntimeException: the microphone is busy or not allowed.
            SDKLog.d(TAG, "prepareMediaRecorder err:", e);
            // -1 makes a later stopRecord report duration 0; mCurrentVoicePath keeps the new path.
            mStartTime = -1L;
            VoicePlayer.resumeGameMusic();
        }
    }

    public void stopRecord(boolean cancel) {
        // Path and duration are read before release, which resets mStartTime to -1. Without a
        // recording the duration is 0, which the listener drops as too short.
        String path = mCurrentVoicePath;
        long duration = getDuration();
        if (mMediaRecorder != null) {
            try {
                // Writes the recording's last buffers to the file.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                SDKLog.d(TAG, "stop err:", e);
            }
        }
        release();
        if (mListener != null) {
            // The caller's cancel flag is passed on unchanged; stopRecord itself never deletes the
            // file.
            mListener.onRecordFinish(path, duration, cancel);
        }
        VoicePlayer.resumeGameMusic();
    }

    public void cancelRecord() {
        release();
        // Runs after release, so the recorder no longer holds the file being deleted.
        clear();
        VoicePlayer.resumeGameMusic();
    }

    private MediaRecorder create() {
        MediaRecorder recorder = new MediaRecorder();
        String path = mCurrentVoicePath;
        recorder.setOutputFile(path);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        return recorder;
    }

    public void release() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        // Reset even when there is no recorder, so getDuration returns 0 afterwards.
        mStartTime = -1L;
    }

    public long getDuration() {
        if (mStartTime < 0) {
            return 0;
        }
        // For example, a start at 1000 and a read at 4500 give 3500 ms.
        return System.currentTimeMillis() - mStartTime;
    }

    public int getVoiceLevel(int maxlevel) {
        try {
            if (mMediaRecorder != null) {
                // This maps amplitude 0..32767 onto 0..maxlevel-1, e.g. maxlevel 7 and amplitude
                // 16384 give 7*16384/32768 = 3. Without a recorder the result is 0.
                return maxlevel * mMediaRecorder.getMaxAmplitude() / 32768;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getVoiceLevel err:", e);
        }
        return 0;
    }

    private void clear() {
        // The result of delete is ignored; the path is set to null afterwards, so a second cancel
        // does nothing.
        if (mCurrentVoicePath != null) {
            File file = new File(mCurrentVoicePath);
            file.delete();
            mCurrentVoicePath = null;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Do nothing
    }

    public interface VoiceRecordListener {
        /**
         * duration is in milliseconds and is 0 when no recording was running.
         */
        void onRecordFinish(String path, long duration, boolean send);
    }
}
