package com.dalrolio.chatservice.config;

/** The player's chat settings from the server config and the game. */
public class UserSetting {
    private volatile boolean alliancePush;

    public boolean isAlliancePush() {
        return alliancePush;
    }

    public void setAlliancePush(boolean alliancePush) {
        this.alliancePush = alliancePush;
    }
}
