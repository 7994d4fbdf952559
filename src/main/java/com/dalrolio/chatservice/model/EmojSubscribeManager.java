package com.dalrolio.chatservice.model;

import com.dalrolio.chatservice.chatui.mamager.UIManager;

import java.io.File;

/** The emoji packs the player has subscribed to, kept in the app's files (emoj/<pack id>/). */
public class EmojSubscribeManager {

    /** Where the tab picture of the pack with this id is stored. */
    public static String getEmojTabLocalPath(String id) {
        return new File(new File(UIManager.getContext().getFilesDir(), "emoj/" + id), "tab.png").getPath();
    }
}
