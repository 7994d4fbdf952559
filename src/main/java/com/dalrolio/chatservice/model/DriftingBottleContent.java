package com.dalrolio.chatservice.model;

/** A drifting-bottle chat's message as sent: its text and kind. */
public class DriftingBottleContent {
    private String text;
    private int type;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
