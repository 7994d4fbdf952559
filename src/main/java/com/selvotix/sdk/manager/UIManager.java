package com.selvotix.sdk.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The SDK's open screens, closed together when the SDK hands back to the game. */
public class UIManager {

    private static final UIManager INSTANCE = new UIManager();
    private final List<Activity> mScreens = new ArrayList<>();

    public static UIManager build() {
        return INSTANCE;
    }

    public void add(Activity screen) {
        mScreens.add(screen);
    }

    public void remove(Activity screen) {
        mScreens.remove(screen);
    }

    public void exit() {
        for (Activity screen : new ArrayList<>(mScreens)) {
            screen.finish();
        }
        mScreens.clear();
    }
}
