package com.dalrolio.ecg.chatui.data.model.impl.redpackage;

import com.google.gson.Gson;

import java.util.List;

/** A props or paid red package's detail as the game sends it (JSON). */
public class PropsAndPayEntry {
    public Info info;
    public Ext ext;
    public List<Record> records;
    public int status;

    /** The package and its sender. */
    public static class Info {
        public String id;
        public int count;
        public int receiveCount;
        public int goldCount;
        public String uid;
        public String name;
        public String headPic;
        public int headPicVer;
        public long time;
    }

    public static class Ext {
        public int serverId;
    }

    /** One player's share. */
    public static class Record {
        public String uid;
        public String name;
        public String headPic;
        public int headPicVer;
        public long time;
        public int value;
    }

    /** The entry, or null for empty text (bad JSON throws). */
    public static PropsAndPayEntry parse(String json) {
        return new Gson().fromJson(json, PropsAndPayEntry.class);
    }
}
