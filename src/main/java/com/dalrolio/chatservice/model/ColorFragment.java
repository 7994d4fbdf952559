package com.dalrolio.chatservice.model;

/** A coloured part of a dialog message: its colour (0: none) and the words it colours, which open the message's game link. */
public class ColorFragment {
    private int color;
    private String dialogExtra;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getDialogExtra() {
        return dialogExtra;
    }

    public void setDialogExtra(String dialogExtra) {
        this.dialogExtra = dialogExtra;
    }
}
