package org.dalvaria.stac.empire.publish;

/** The distribution channel the game was published through. */
public interface IPublishChannel {
    String getPublishChannel();

    /** Runs once the channel's extra permission has been granted. */
    void extraProcess();

    String getParseNotifyToken();

    /** The game screen comes to the front / goes to the back. */
    void triggerEventAppForground();

    void triggerEventAppBackground();

    /** Whether this channel's push goes through Firebase Cloud Messaging. */
    boolean isSupportFCM();

    /** Sets up Firebase Cloud Messaging and hands its token to the game and the push-info server. */
    void registerFCM();
}
