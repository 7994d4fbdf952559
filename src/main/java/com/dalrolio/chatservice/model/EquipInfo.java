package com.dalrolio.chatservice.model;

/** An equipment share ("colour|name key"): the message's words, the equipment's name and its colour. */
public class EquipInfo {
    private String name = "";
    private int nameColor = -1;

    /** Never null: a malformed share gives an empty name. */
    public static EquipInfo parse(String msg) {
        EquipInfo info = new EquipInfo();
        String[] fields = msg == null ? new String[0] : msg.split("\\|");
        if (fields.length == 2) {
            info.name = LanguageManager.getLangByKey(fields[1]);
            if (fields[0].matches("\\d+")) info.nameColor = Integer.parseInt(fields[0]);
        }
        return info;
    }

    public String getText() {
        return LanguageManager.getLangByKey("111660", name);
    }

    public String getName() {
        return name;
    }

    public int getNameColor() {
        return nameColor;
    }
}
