/*
 * Press-and-hold button that records a voice clip: a press starts recording, sliding outside the
 * view marks the take as cancelled, and releasing either cancels or stops it. Touch events and
 * timers only post messages to mHandler, which runs the matching step on the handler's thread, so
 * start, stop, cancel, timeout and volume polling run one after another. Recording time is bounded
 * by a delayed runnable that starts a CountDownTimer for the final seconds, whose finish stops the
 * recording as a timeout. VoiceRecord reports the finished file back, and only takes longer than
 * one second reach VoiceRecordListener.
 */
package com.dalrolio.ecg.chatui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.PermissionManager;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;
import com.dalrolio.ecg.chatui.voice.VoiceRecord;

import pub.devrel.easypermissions.EasyPermissions;

import skin.support.widget.SkinCompatTextView;

public class VoiceRecordView extends SkinCompatTextView {
    private static final String TAG = "VoiceRecordView";
    private static final int WHAT_START_RECORD = 0;
    private static final int WHAT_CANCEL_RECORD = 1;
    private static final int WHAT_STOP_RECORD = 2;
    private static final int WHAT_RECORD_TIMEOUT = 3;
    private static final int WHAT_VOLUME_UPDATE = 4;

    private static final int MAX_VOLUME = 7;

    /**
     * A new dialog is created for each recording and set to null when dismissed through
     * hideVoiceDialog.
     */
    private VoiceDialog mVoiceDialog;
    /**
     * mCancel tracks whether the finger is currently outside the view and mTimeout is set by
     * onRecordTimeout; both are reset on each press.
     */
    private boolean mCancel = false;
    private boolean mTimeout = false;
    private VoiceRecordListener mListener;
    private VoiceRecord mVoiceRecord;
    private CountDownTimer mCountDownTimer;
    private int mMaxDuration;
    private int mCountDown;

    public VoiceRecordView(Context context) {
        super(context);
        init();
    }

    public VoiceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int temp = ConfigManager.getInstance().getChatSetting().getVoiceCountDown();
        int maxDuration = ConfigManager.getInstance().getChatSetting().getVoiceMaxDuration();
        // Non-positive config values fall back to 10 s of countdown and a 60 s maximum.
        mCountDown = temp <= 0? 10 : temp;       //10s
        mMaxDuration = maxDuration <= 0 ? 60 : maxDuration;    //60s

        // Runs mCountDown seconds plus 50 ms with 1 s ticks: with the default 10, the first tick
        // sees about 10050 ms left, so interval is 10, then 9 and so on.
        mCountDownTimer = new CountDownTimer(mCountDown * 1000 + 50, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int interval = (int) (millisUntilFinished / 1000);
                SDKLog.d(TAG, "onTick:" +interval);
                onCountDownInterval(interval);
            }

            @Override
            public void onFinish() {
                // Posted rather than handled directly so the timeout goes through the same message
                // queue as start and stop.
                mHandler.sendEmptyMessage(WHAT_RECORD_TIMEOUT);
            }
        };
        mVoiceRecord = new VoiceRecord();
    }

    /**
     * Runs only for views inflated from a layout; the initial label and the VoiceRecord finish
     * callback are set up here, not in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setText(LanguageManager.getLangKey("670598"));

        mVoiceRecord.setVoiceRecordListener(new VoiceRecord.VoiceRecordListener() {
            @Override
            public void onRecordFinish(String file, long duration, boolean isTimeout) {
                onVoiceRecordFinish(file, duration, isTimeout);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCancel = false;
                mTimeout = false;
                mHandler.sendEmptyMessage(WHAT_START_RECORD);
                return true;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // The finger counts as outside when any coordinate leaves [0, size), e.g. y ==
                // getHeight() or x == -1; moving back inside clears the cancel mark.
                if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) {
                    mCancel = true;
                } else {
                    mCancel = false;
                }

                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the gesture while the button is
                    // held.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a timeout the recording has already stopped and been handed over, so a
                // release neither sends nor cancels (which would delete that file).
                if (mTimeout) {
                    return true;
                } else if (mCancel) {
                    mHandler.sendEmptyMessage(WHAT_CANCEL_RECORD);
                } else {
                    mHandler.sendEmptyMessage(WHAT_STOP_RECORD);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void showVoice() {
        setText(LanguageManager.getLangKey("670598"));
        setVisibility(VISIBLE);
    }

    public void hideVoice() {
        setVisibility(GONE);
        setText(LanguageManager.getLangKey("670601"));
    }

    public void setVoiceRecordListener(VoiceRecordListener listener) {
        this.mListener = listener;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_START_RECORD:
                    startRecord();
                    break;
                case WHAT_CANCEL_RECORD:
                    cancelRecord();
                    break;
                case WHAT_STOP_RECORD:
                    stopRecord();;
                    break;
                case WHAT_RECORD_TIMEOUT:
                    onRecordTimeout();
                    break;
                case WHAT_VOLUME_UPDATE:
                    updateVolume();
                    break;
            }
        }
    };

    private void startRecord() {
        SDKLog.d(TAG, "startRecord");
        Context context = getContext();
        // An Activity is needed for the permission request; with any other context the press does
        // nothing here.
        if (!(context instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) context;
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Without the permission only the request is made, with code 10001, and no recording
        // starts; the player is paused either way.
        if (EasyPermissions.hasPermissions(activity, PermissionManager.VOICE_PERMISSION)) {
            startRecordInterval();
        } else {
            EasyPermissions.requestPermissions(activity, LanguageManager.getLangKey("670599"), 10001, PermissionManager.VOICE_PERMISSION);
        }
        VoicePlayer.getInstance().onPause();
    }

    private void startRecordInterval() {
        // The dialog is created before updateVolume so the first level frame has somewhere to go;
        // updateVolume then keeps polling every 100 ms.
        showVoiceDialog();
        updateVolume();
        setText(LanguageManager.getLangKey("670601"));
        mVoiceRecord.startRecord(getContext());
        startCountDownTimer();
    }

    private void cancelRecord() {
        SDKLog.d(TAG, "cancelRecord");
        // Unlike stopRecord, cancelling hides the dialog at once and notifies the listener
        // directly.
        stopCountDownTimer();
        stopUpdateVolume();
        hideVoiceDialog();
        setText(LanguageManager.getLangKey("670598"));
        mVoiceRecord.cancelRecord();
        if (mListener != null) {
            mListener.onRecordCancel();
        }
    }

    private void stopRecord() {
        SDKLog.d(TAG, "stopRecord");
        stopCountDownTimer();
        stopUpdateVolume();
        setText(LanguageManager.getLangKey("670598"));
        // The dialog stays up here; it is dismissed from onVoiceRecordFinish once VoiceRecord
        // reports the result, with false marking a normal stop.
        mVoiceRecord.stopRecord(false);
    }

    /**
     * Reached when the CountDownTimer finishes. The long tip stays visible because the isTimeout
     * result later hides the dialog only after one second.
     */
    private void onRecordTimeout() {
        if (mVoiceDialog != null) {
            mVoiceDialog.showLongTip();
        }
        stopUpdateVolume();
        setText(LanguageManager.getLangKey("670598"));
        mVoiceRecord.stopRecord(true);
        mTimeout = true;
    }

    private void onVoiceRecordFinish(String file, long duration, boolean isTimeout) {
        // Takes of 1000 ms or less are rejected by checkVoiceDuration and never reach the
        // listener.
        if (checkVoiceDuration(duration)) {
            if (isTimeout) {
                hideVoiceDialogDelayed(1000);
            } else {
                hideVoiceDialog();
            }
            if (mListener != null) {
                // Milliseconds become whole seconds: 2500 becomes 2.
                mListener.onRecordFinish(file, (int) (duration / 1000));
            }
        }
    }

    /**************************************** about voice dialog **********************************/
    private void updateVolume() {
        // VoiceDialog maps levels 0 to 6 to frames and any other level to the first frame.
        int size = mVoiceRecord.getVoiceLevel(MAX_VOLUME);
        if (mVoiceDialog != null) {
            mVoiceDialog.updateVoiceVolume(size);
        }
        // Reschedules itself, so polling continues until stopUpdateVolume or onCountDownInterval
        // removes the pending message.
        mHandler.sendEmptyMessageDelayed(WHAT_VOLUME_UPDATE, 100);
    }

    private void stopUpdateVolume() {
        mHandler.removeMessages(WHAT_VOLUME_UPDATE);
    }

    private void onCountDownInterval(int time) {
        // Once the countdown is ticking the icon shows seconds, so volume polling is stopped to
        // keep it from overwriting the number.
        mHandler.removeMessages(WHAT_VOLUME_UPDATE);
        if (mVoiceDialog != null) {
            mVoiceDialog.showCountdown(time);
        }
    }

    private boolean checkVoiceDuration(long duration) {
        SDKLog.d(TAG, "duration:" + duration);
        // Strictly greater: exactly 1000 ms counts as too short and shows the short tip for one
        // second.
        if (duration > 1000) {
            return true;
        } else {
            if (mVoiceDialog != null) {
                mVoiceDialog.showShortTip();
            }
            hideVoiceDialogDelayed(1000);
        }
        return false;
    }

    private void showVoiceDialog() {
        mVoiceDialog = new VoiceDialog(getContext(), R.style.EcgVoiceDialog);
        Window window = mVoiceDialog.getWindow();
        // Window features must be requested before the content is set, which happens in onCreate
        // during show, so this precedes showVoice.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mVoiceDialog.showVoice();
    }

    private void hideVoiceDialog() {
        try {
            if (mVoiceDialog != null) {
                mVoiceDialog.dismiss();
                mVoiceDialog = null;
            }
        } catch (Exception e) {

        }
    }

    private void hideVoiceDialogDelayed(long time) {
        // Captures the current dialog so the delayed dismissal closes this one: if a newer
        // recording has replaced mVoiceDialog, only the old dialog is dismissed and the new one
        // stays.
        final VoiceDialog dialog = mVoiceDialog;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog == mVoiceDialog) {
                    hideVoiceDialog();
                } else if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            }
        }, time);
    }

    private void startCountDownTimer() {
        // The countdown is placed at the end of the allowed time: with defaults 60 and 10 the
        // runnable fires after 50 s and the timer runs the last 10 s.
        int temp = mMaxDuration - mCountDown;
        mHandler.postDelayed(mTimer, temp * 1000);
    }

    private void stopCountDownTimer() {
        // Removes the pending start as well as a running countdown, so a stop before the delay
        // elapses never starts it.
        mHandler.removeCallbacks(mTimer);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    private Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            mCountDownTimer.start();
        }
    };


    public interface VoiceRecordListener {
        /**
         * Called only for takes longer than one second; onRecordCancel follows only a release
         * outside the view.
         */
        void onRecordFinish(String file, int duration);

        void onRecordCancel();
    }
}
