package com.mellaren.of.kings;

import android.content.Intent;
import android.os.Bundle;

import com.dalrolio.chatservice.chatui.video.VideoManager;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.mellaren.of.publish.DmmSdkHandler;

import org.dalvaria.stac.empire.common.activity.CommonActivity;
import org.dalvaria.stac.empire.publish.GooglePlayPublishChannel;
import org.dalvaria.stac.empire.publish.IPublishChannel;

/** The game activity of this build: the common game activity with this build's publish channel. */
public class EmpireActivity extends CommonActivity {
    private final IPublishChannel publishChannel = new GooglePlayPublishChannel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chat returns to this screen.
        ChatServiceController.hostActivity = this;
        ChatServiceController.hostClass = getClass();
        // The launch video over the game, if one is due; the game hears whether it plays.
        VideoManager.getInstance().getSplashManager().playSplashVideo(this);
        VideoManager.getInstance().getSplashManager().notifyGameSplashVideoStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoManager.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DmmSdkHandler.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public IPublishChannel getPublishImpl() {
        return publishChannel;
    }
}
