package com.dalrolio.chatservice.model;

/** A chat user as far as the chat screens need one. */
public class UserInfo {
    public String uid = "";
    public int serverId;
    public String headPic = "";
    public int headPicVer;
    public String userName = "";
    /** The alliance's id and short name, empty without an alliance. */
    public String allianceId = "";
    public String asn = "";
    /** The country banner (flag) name, the moderator rank (0 none), whether the user is a king. */
    public String banner;
    public int gmod;
    public boolean isKing;
    public int vipLevel;
    public int svipLevel;
    public boolean npc;
    /** The avatar frame's picture and its frame count. */
    public String framePicName;
    public int frameCount;

    public UserInfo() {
    }

    public UserInfo(String uid) {
        this.uid = uid;
    }

    public UserInfo(String uid, String userName, String headPic, int headPicVer) {
        this.uid = uid;
        this.userName = userName;
        this.headPic = headPic;
        this.headPicVer = headPicVer;
    }

    public boolean isVIP() {
        return vipLevel > 0;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public boolean isSVIP() {
        return svipLevel > 0;
    }

    public int getSVipLevel() {
        return svipLevel;
    }

    public boolean isNpc() {
        return npc;
    }
}
