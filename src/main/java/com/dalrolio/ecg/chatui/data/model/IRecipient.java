package com.dalrolio.ecg.chatui.data.model;

/** Whom a conversation is with: its name and id. */
public interface IRecipient {
    String getName();

    String getRecipientId();
}
