/*
 * Shows one video at a time over the game's content view. playVideo and stopVideo post their work
 * to the UI thread, where removeVideo takes down whatever sVideoView holds before a new view is
 * added, so sVideoView is only touched on that thread. The new view is placed by margins inside
 * the content frame, and it removes itself through the same removeVideo when playback completes.
 */
package com.dalrolio.chatservice.util;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dalrolio.chatservice.chatui.mamager.UIManager;

/** One video over the game screen, at the rectangle (pixels, from the top left) the game gives; it goes when it ends or is stopped. */
public class VideoPlayer {
    /**
     * The view now on screen, or null; it is set only after the view has been added and started.
     */
    private static VideoView sVideoView;

    public static void playVideo(final String url, final float x, final float y, final float w, final float h) {
        final Activity activity = UIManager.getGameActivity();
        if (!UIManager.checkActivity(activity) || TextUtils.isEmpty(url)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second call replaces the playing video instead of stacking a second view.
                removeVideo();
                VideoView view = new VideoView(activity);
                // The float rectangle is truncated to whole pixels, e.g. x 10.7 gives a left
                // margin of 10.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) w, (int) h);
                params.leftMargin = (int) x;
                params.topMargin = (int) y;
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
                view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        removeVideo();
                    }
                });
                view.setVideoURI(Uri.parse(url));
                view.start();
                sVideoView = view;
            }
        });
    }

    public static void stopVideo() {
        Activity activity = UIManager.getGameActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeVideo();
                }
            });
        }
    }

    private static void removeVideo() {
        if (sVideoView != null) {
            sVideoView.stopPlayback();
            ((ViewGroup) sVideoView.getParent()).removeView(sVideoView);
            sVideoView = null;
        }
    }
}
