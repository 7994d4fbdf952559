package com.dalrolio.chatservice.model;

/** An alliance-skill message's attachment: the skill, the point it was used on (may be empty) and the dialog key. */
public class AllianceSkillInfo {
    private String skillId;
    private String pointId;
    private String dialog;

    public String getSkillId() {
        return skillId;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getDialog() {
        return dialog;
    }

    public void setDialog(String dialog) {
        this.dialog = dialog;
    }
}
