package com.dalrolio.chatservice.model;

import com.dalrolio.chatservice.chatui.mamager.UIManager;

import com.dalrolio.chatservice.view.emoj.EmojIcon;

import java.io.File;

/** The emoji packs the player has subscribed to, kept in the app's files (emoj/<pack id>/). */
public class EmojSubscribeManager {
    private static final EmojSubscribeManager instance = new EmojSubscribeManager();

    public static EmojSubscribeManager getInstance() {
        return instance;
    }

    /** A sticker of the packs that ship with the app (100, 101): its picture emoj_<set>_<id>. */
    public EmojIcon getEmojIcon(String setId, String emojId) {
        return new EmojIcon(UIManager.getDrawableId("emoj_" + setId + "_" + emojId));
    }

    /** Where the tab picture of the pack with this id is stored. */
    public static String getEmojTabLocalPath(String id) {
        return new File(new File(UIManager.getContext().getFilesDir(), "emoj/" + id), "tab.png").getPath();
    }
}
