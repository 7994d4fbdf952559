package com.mellaren.of.kings;

import org.dalvaria.stac.empire.common.activity.CommonActivity;
import org.dalvaria.stac.empire.publish.GooglePlayPublishChannel;
import org.dalvaria.stac.empire.publish.IPublishChannel;

/** The game activity of this build: the common game activity with this build's publish channel. */
public class EmpireActivity extends CommonActivity {
    private final IPublishChannel publishChannel = new GooglePlayPublishChannel();

    @Override
    public IPublishChannel getPublishImpl() {
        return publishChannel;
    }
}
