package com.dalrolio.ecg.chatui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalrolio.chatservice.ChatServiceTestSupport;
import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.chatservice.net.WebSocketManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import chatserver.ChatServerStandIn;

/**
 * The game screen up, the chat server stand-in started, the game naming its player (uid
 * "player-1", alliance "a1") and starting the chat service as it does: the chat connects to the
 * address the chat config gives. The new chat UI is switched on as the engine does it.
 */
public abstract class ChatUITestSupport extends ChatServiceTestSupport {
    protected static final String ME = "player-1";
    protected ChatServerStandIn server;
    /** The chat screens a test opened, closed after it (a new game process starts without them). */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void startChat() throws Exception {
        server = ChatServerStandIn.start(ChatServerStandIn.PORT);
        freshChatService();
        UserManager.getInstance().currentUserId = ME;
        UserInfo me = UserManager.getInstance().getCurrentUser();
        me.userName = "Aria";
        me.allianceId = "a1";
        engine(() -> ECGNaviteAdapter.initSwitch(game));
        waitUntil(() -> WebSocketManager.getInstance().isConnected());
        switchNewChat(true);
    }

    @After
    public void stopChat() throws Exception {
        for (ActivityController<? extends Activity> screen : opened) screen.pause().stop().destroy();
        switchNewChat(false);
        server.stop();
        waitUntil(() -> !WebSocketManager.getInstance().isConnected());
    }

    protected void switchNewChat(boolean on) throws Exception {
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("new_chat_setting", on));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started last, opened as Android would open it. */
    protected <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent).get();
    }

    protected <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }
}
