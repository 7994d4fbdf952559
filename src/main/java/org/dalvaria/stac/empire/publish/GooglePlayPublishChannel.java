package org.dalvaria.stac.empire.publish;

/** This build's channel: the global Google Play release, which needs no extra permission step. */
public class GooglePlayPublishChannel implements IPublishChannel {
    private String parseNotifyToken = "";

    @Override
    public String getPublishChannel() {
        return "market_global";
    }

    @Override
    public void extraProcess() {
    }

    @Override
    public String getParseNotifyToken() {
        return parseNotifyToken;
    }
}
