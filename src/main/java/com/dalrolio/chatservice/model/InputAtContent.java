package com.dalrolio.chatservice.model;

/** One @-mention in a message: whom it names, the name as written, where it starts in the text, the language. */
public class InputAtContent {
    private String uid;
    private String atNameText;
    private int startPos;
    private String lang;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAtNameText() {
        return atNameText;
    }

    public void setAtNameText(String atNameText) {
        this.atNameText = atNameText;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /** The game's NPC is named (only its mention carries a language). */
    public boolean isNpcAt() {
        return lang != null && !lang.isEmpty();
    }
}
