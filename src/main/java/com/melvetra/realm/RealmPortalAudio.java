/*
 * Plays one looping background track while its owner is active, honoring a stored music-enabled
 * preference and system audio focus. resume builds and prepares a player asynchronously, and pause
 * releases it and gives up focus. Focus changes duck, pause or restart it, and playback starts
 * only once the player is prepared, active and holding focus.
 */
package com.melvetra.realm;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

final class RealmPortalAudio implements AudioManager.OnAudioFocusChangeListener {
    private final Context context;
    private final AudioManager manager;
    private final String logPrefix;
    private MediaPlayer player;
    private boolean active;
    private boolean focus;
    private boolean prepared;

    RealmPortalAudio(Context context) {
        this(context, "LOGIN");
    }

    RealmPortalAudio(Context context, String section) {
        this.context = context;
        this.logPrefix = section + "_MUSIC_";
        manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    void resume() {
        active = true;
        // A second call while a player exists only marks active. The preference counts as on when
        // it was never set.
        if (player != null) return;
        boolean enabled = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_MULTI_PROCESS).getBoolean("isBGMusicOn", true);
        if (!enabled) return;
        focus = manager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (!focus) return;
        try (AssetFileDescriptor source = context.getAssets().openFd("sounds/background/doom_loading.ogg")) {
            MediaPlayer created = new MediaPlayer();
            player = created;
            created.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            created.setDataSource(source.getFileDescriptor(), source.getStartOffset(), source.getLength());
            created.setLooping(true);
            created.setOnPreparedListener(ready -> {
                // A callback from a player already released by pause is ignored.
                if (ready != player) return;
                prepared = true;
                if (active && focus) {
                    ready.start();
                    Log.i("DoomMedia", logPrefix + "STARTED");
                }
            });
            created.setOnErrorListener((failed, what, extra) -> {
                if (failed == player) {
                    Log.w("DoomMedia", logPrefix + "ERROR " + what + "/" + extra);
                    pause();
                }
                // Returning true marks the error as handled.
                return true;
            });
            created.prepareAsync();
        } catch (Exception e) {
            pause();
        }
    }

    void pause() {
        active = false;
        prepared = false;
        boolean hadPlayer = player != null;
        if (player != null) {
            player.setOnPreparedListener(null);
            player.setOnErrorListener(null);
            player.release();
            player = null;
        }
        manager.abandonAudioFocus(this);
        focus = false;
        if (hadPlayer) Log.i("DoomMedia", logPrefix + "RELEASED");
    }

    @Override
    public void onAudioFocusChange(int change) {
        // Only a full gain counts as holding focus. A later gain restores the ducked volume and
        // restarts play, ducking lowers it to 20%, and other losses pause it.
        focus = change == AudioManager.AUDIOFOCUS_GAIN;
        if (player == null || !prepared) return;
        if (change == AudioManager.AUDIOFOCUS_GAIN && active) {
            player.setVolume(1f, 1f);
            player.start();
        } else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            player.setVolume(0.2f, 0.2f);
        } else if (player.isPlaying()) {
            player.pause();
        }
    }
}
