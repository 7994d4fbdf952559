package com.dalrolio.chatservice.model;

/** The one-to-one conversation (mail) the game has open: the other player and the mail's id. */
public class MailInfo {
    public String opponentUid = "";
    public String opponentName = "";
    public String mailUid = "";
    public boolean isCurChannelFirstVisit;
}
