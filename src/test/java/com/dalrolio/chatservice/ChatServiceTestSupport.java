package com.dalrolio.chatservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.mamager.ChatServiceManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.melvetra.realm.RealmGameActivity;

import org.cocos2dx.ext.Native;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import gameservices.GameServicesStandIn;

/** Opens the game screen as the portal does, with the game-services stand-in up; the engine's calls run on its GL thread. */
public abstract class ChatServiceTestSupport {
    protected RealmGameActivity game;

    @Before
    public void openGameScreen() throws Exception {
        GameServicesStandIn.shared();
        freshChatModel();
        game = Robolectric.buildActivity(RealmGameActivity.class).setup().get();
        Native.received.clear();
    }

    /** Makes the call on the engine's GL thread, as the engine calls the chat service, and returns its answer. */
    protected <T> T engine(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        game.runOnGLThread(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    protected void engine(final Runnable call) throws Exception {
        engine(new Callable<Void>() {
            @Override
            public Void call() {
                call.run();
                return null;
            }
        });
    }

    /** Robolectric keeps statics from test to test; a new game process starts without the chat service. */
    protected static void freshChatService() throws Exception {
        Field hasInit = ChatServiceManager.class.getDeclaredField("hasInit");
        hasInit.setAccessible(true);
        hasInit.set(null, false);
    }

    /** Robolectric keeps statics from test to test; a new game process starts with no chat channels, messages or users. */
    public static void freshChatModel() throws Exception {
        for (Object model : new Object[] {ChannelManager.getInstance(), UserManager.getInstance()}) {
            Constructor<?> make = model.getClass().getDeclaredConstructor();
            make.setAccessible(true);
            Object blank = make.newInstance();
            for (Field field : model.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                field.set(model, field.get(blank));
            }
        }
    }

    /**
     * Robolectric keeps statics from test to test; a new game process starts without FileProvider's
     * cache of folders, which holds an earlier test's storage.
     */
    public static void freshFileProvider() throws Exception {
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The views of this type under root, root first. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The game's back menu, its chat item. */
    protected void chatFromBackMenu() {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
    }

    /** The game's chat entry while the new chat UI is on: its main screen. */
    protected ActivityController<ChatMainActivity> openNewChat() {
        chatFromBackMenu();
        return Robolectric.buildActivity(ChatMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /** The views of this type the screen shows once laid out, waited for. */
    protected static <T extends View> List<T> shownRows(Activity screen, Class<T> type) throws Exception {
        View root = screen.getWindow().getDecorView();
        waitUntil(() -> {
            root.layout(0, 0, root.getWidth(), root.getHeight());
            return !views(root, type).isEmpty();
        });
        return views(root, type);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits until the engine has received this call. */
    protected static void waitForNative(String call) throws Exception {
        waitUntil(() -> Native.received.contains(call));
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds (at most 30 s). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
