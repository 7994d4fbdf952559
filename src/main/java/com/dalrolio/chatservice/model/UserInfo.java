package com.dalrolio.chatservice.model;

/** A chat user as far as the chat screen needs one. */
public class UserInfo {
    public String uid = "";
    public int serverId;
    public String headPic = "";
    public int headPicVer;
    public String userName = "";
    /** Empty while the user is in no alliance. */
    public String allianceId = "";

    public UserInfo() {
    }
}
