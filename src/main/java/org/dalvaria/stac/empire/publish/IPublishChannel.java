package org.dalvaria.stac.empire.publish;

/** The distribution channel the game was published through. */
public interface IPublishChannel {
    String getPublishChannel();

    /** Runs once the channel's extra permission has been granted. */
    void extraProcess();

    String getParseNotifyToken();
}
