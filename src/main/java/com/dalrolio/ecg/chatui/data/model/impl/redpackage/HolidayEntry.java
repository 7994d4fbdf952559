package com.dalrolio.ecg.chatui.data.model.impl.redpackage;

import com.google.gson.Gson;

import java.util.List;

/** A holiday red package's detail as the game sends it (JSON); times in seconds. */
public class HolidayEntry {
    public Ext ext;
    public List<Info> infos;
    public int max;
    public int total;
    public String itemId;
    public int itemMax;
    public int itemCount;
    public int count;
    public String sendUid;
    public String sendName;
    public String sendHeadPic;
    public int sendHeadPicVer;
    public long addingTime;

    public static class Ext {
        public String redId;
    }

    /** One player's share. */
    public static class Info {
        public String uid;
        public String name;
        public String headPic;
        public int headPicVer;
        public long time;
        public int value;
    }

    /** The entry, or null for empty text (bad JSON throws). */
    public static HolidayEntry parse(String json) {
        return new Gson().fromJson(json, HolidayEntry.class);
    }
}
