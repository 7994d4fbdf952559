package com.dalrolio.chatservice.chatui.video.impl;

import android.content.Context;

import com.dalrolio.chatservice.chatui.video.IVideoStore;
import com.dalrolio.chatservice.chatui.video.IVideoStrategy;
import com.dalrolio.chatservice.gswitch.Constant;
import com.dalrolio.chatservice.gswitch.SwitchManager;

/**
 * When the launch video plays: never while its store is switched off or the server switch
 * ecg_do_not_play_launch_video is on; otherwise by the config's interval rule: every launch (type
 * 0), one launch in every intervalValue (type 1, counted by the play calls), or only once per
 * downloaded video (type 2).
 */
public class SplashVideoStrategy implements IVideoStrategy {
    public static final int INTERVAL_EVERY_LAUNCH = 0;
    public static final int INTERVAL_LAUNCHES = 1;
    public static final int INTERVAL_ONCE = 2;

    private final IVideoStore store;

    public SplashVideoStrategy(IVideoStore store) {
        this.store = store;
    }

    @Override
    public boolean isCanPlay(Context context) {
        if (!store.isEnable(context) || SwitchManager.isEnable(Constant.CHAT_NO_PLAY_LAUNCH_VIDEO)) {
            return false;
        }
        switch (store.getIntervalType(context)) {
            case INTERVAL_LAUNCHES:
                return store.getPlayCallCount(context) % Math.max(1, store.getIntervalValue(context)) == 0;
            case INTERVAL_ONCE:
                return !store.isPlayed(context);
            default:
                return true;
        }
    }
}
