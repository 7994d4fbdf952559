package org.dalvaria.stac.empire.publish;

import com.dalvaria.cok.fcm.FcmPush;

import org.dalvaria.util.GameContext;

/** This build's channel: the global Google Play release, which needs no extra permission step. */
public class GooglePlayPublishChannel implements IPublishChannel {
    private String parseNotifyToken = "";

    @Override
    public String getPublishChannel() {
        return "market_global";
    }

    @Override
    public void extraProcess() {
    }

    @Override
    public String getParseNotifyToken() {
        return parseNotifyToken;
    }

    // No publisher SDK of this channel follows the game's foreground and background.
    @Override
    public void triggerEventAppForground() {
    }

    @Override
    public void triggerEventAppBackground() {
    }

    /** A Google Play build's push is Firebase Cloud Messaging. */
    @Override
    public boolean isSupportFCM() {
        return true;
    }

    @Override
    public void registerFCM() {
        FcmPush.init(GameContext.getActivityInstance().getApplicationContext(), "google-services.json");
        FcmPush.register();
    }
}
