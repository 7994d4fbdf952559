/*
 * Runs one presentation video as its own activity. startActivity passes the URL and an optional
 * local path in the intent; onCreate takes orientation and duration from the parsed URL and starts
 * playback, and mCountDown updates the seconds left once a second. Completion sets mWatched before
 * finishing, while errors and the close button finish without it. onDestroy reports the result to
 * the game only when the activity is really finishing.
 */
package com.dalrolio.chatservice.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.video.impl.AdMobInfo;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;
import com.dalrolio.chatservice.view.video.AdMobVideoFloatView;
import com.dalrolio.chatservice.view.video.VideoPlayListener;

import java.io.File;

/**
 * The presentation video's screen: plays the downloaded copy, or streams the URL while there is
 * none, in the orientation its URL names, counting down the seconds left. It closes when the video
 * ends, fails or the viewer closes it; the game then hears whether it was watched to the end
 * (playInsideRewerdVideoFinishCallBack, on its GL thread).
 */
public class AdMobVideoActivity extends Activity implements VideoPlayListener {
    private static final String TAG = "AdMobVideoActivity";
    private static final String EXTRA_URL = "ad_mob_url";
    private static final String EXTRA_PATH = "ad_mob_path";

    private AdMobVideoFloatView mVideoView;
    /**
     * Length in seconds taken from the URL; the countdown starts from it.
     */
    private int mDuration;
    /**
     * Set only by onPlayComplete, so a close or an error leaves it false.
     */
    private boolean mWatched;

    public static void startActivity(Activity activity, String url, String localPath) {
        Intent intent = new Intent(activity, AdMobVideoActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PATH, localPath);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        AdMobInfo info = AdMobInfo.parse(url);
        setRequestedOrientation(info.isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mDuration = info.getDuration();

        mVideoView = (AdMobVideoFloatView) getLayoutInflater().inflate(R.layout.chat_ui_ad_mob_video, null);
        setContentView(mVideoView);
        mVideoView.setListener(this);
        mVideoView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The local file is used only when it exists as a regular file; an empty or stale path
        // falls back to streaming the URL.
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            mVideoView.setVideoURI(Uri.fromFile(new File(path)));
        } else {
            mVideoView.setVideoURI(url);
        }
        mVideoView.playVideo();
        // The first tick runs at once and shows the full duration, then the runnable reposts
        // itself on the view.
        mCountDown.run();
    }

    private final Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            // Whole seconds played are subtracted: duration 30 at position 12500 ms gives 30 - 12
            // = 18. At 0 or below, that value is shown and no further tick is posted.
            int left = mDuration - mVideoView.getCurrentPosition() / 1000;
            mVideoView.setDuration(left);
            if (left > 0) {
                mVideoView.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it cannot post again on a destroyed view.
        mVideoView.removeCallbacks(mCountDown);
        // A destroy caused by a configuration change is not finishing, so the game hears nothing
        // then; the result goes out when the screen closes for good.
        if (isFinishing()) {
            final boolean watched = mWatched;
            SDKLog.d(TAG, "presentation video closed, watched:" + watched);
            ECGNativeJniAdapter.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The first argument is 1 when the video was watched to the end and 0
                    // otherwise.
                    ECGNativeJniAdapter.playInsideRewerdVideoFinishCallBack(watched ? 1 : 0, 1);
                }
            });
        }
    }

    @Override
    public void onPlayComplete() {
        mWatched = true;
        finish();
    }

    @Override
    public void onPlayError() {
        finish();
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayStop() {
    }

    @Override
    public void onPlayPrepared() {
    }
}
