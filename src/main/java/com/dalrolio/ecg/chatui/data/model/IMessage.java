/*
 * The contract the chat screens use for one message: its type, content, sender and receiving
 * conversation, sending state and errors, voice file data, click and unhandled state, and
 * translation flags.
 */
package com.dalrolio.ecg.chatui.data.model;

/** One message as the chat UI shows it (T: what it wraps). */
public interface IMessage<T> {
    int getType();

    String getMessageId();

    T getMessage();

    String getContent();

    IFriend getSender();

    IRecipient getRecipient();

    IConversation getReceiver();

    int getState();

    boolean isReceive();

    String getNationalFlag();

    long getTime();

    String getErrorCode();

    long getErrorTime();

    String getLocalPath();

    String getUrl();

    String getMd5();

    boolean isUnhandled();

    boolean isClick();

    void maskAsClick();

    int getDuration();

    boolean isEqualsMessage(IMessage message);

    boolean isValid();

    boolean isExpire();

    void prepare();

    boolean isTranslateEnable();

    boolean isAutoTranslateEnable();

    boolean hasTranslated();
}
