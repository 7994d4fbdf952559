package com.dalrolio.chatservice.view.emoj;

/** A sticker's picture in the app (0: none). */
public class EmojIcon {
    private final int bigIcon;

    public EmojIcon(int bigIcon) {
        this.bigIcon = bigIcon;
    }

    public int getBigIcon() {
        return bigIcon;
    }
}
