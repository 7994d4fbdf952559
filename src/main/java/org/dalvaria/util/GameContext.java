package org.dalvaria.util;

import android.app.Activity;

import org.dalvaria.IF.IF;
import org.dalvaria.stac.empire.publish.IPublishChannel;

/** Where the game's Java code finds the running game activity and its publish channel. */
public class GameContext {
    public static IF getGameInstance() {
        return IF.getInstance();
    }

    public static Activity getActivityInstance() {
        return IF.getInstance();
    }

    public static IPublishChannel getGamePublisher() {
        IF game = IF.getInstance();
        return game == null ? null : game.getPublishImpl();
    }
}
