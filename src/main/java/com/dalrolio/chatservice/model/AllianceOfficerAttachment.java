package com.dalrolio.chatservice.model;

/** An alliance-officer message's attachment: the dialog key, the player named and the office's key. */
public class AllianceOfficerAttachment {
    private String dialog;
    private String name;
    private String officer;

    public String getDialog() {
        return dialog;
    }

    public void setDialog(String dialog) {
        this.dialog = dialog;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOfficer() {
        return officer;
    }

    public void setOfficer(String officer) {
        this.officer = officer;
    }
}
