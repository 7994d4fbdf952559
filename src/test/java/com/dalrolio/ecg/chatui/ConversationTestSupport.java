package com.dalrolio.ecg.chatui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.view.MessageTextItemView;
import com.dalrolio.ecg.chatui.widget.InputView;

import java.util.ArrayList;
import java.util.List;

/** The conversation screen as the player reaches it: the game's chat entry, the main screen's kingdom tab. */
public abstract class ConversationTestSupport extends ChatUITestSupport {
    /**
     * Robolectric keeps statics from test to test: a new game process has sent nothing yet (the
     * least time between two messages counts from none) and the game has not asked for the
     * player's real name.
     */
    @org.junit.Before
    public void nothingSentYet() throws Exception {
        com.dalrolio.ecg.chatui.manager.MessageManager.getInstance().mPreviousSendTime = 0;
        java.lang.reflect.Field pending = com.dalrolio.chatservice.verify.VerifiedManager.class.getDeclaredField("sPending");
        pending.setAccessible(true);
        pending.set(null, false);
    }

    /** The chat as the next test expects it: no send just now, no message of this test still being sent. */
    @org.junit.After
    public void nothingBeingSent() {
        com.dalrolio.ecg.chatui.manager.MessageManager.getInstance().mPreviousSendTime = 0;
        com.dalrolio.chatservice.model.ChannelManager.getInstance().getCountryChannel().sendingMsgList.clear();
    }

    /** The game's chat entry: the main screen on the kingdom tab. */
    protected ChatMainActivity mainScreen() {
        chatFromBackMenu();
        return open(game, ChatMainActivity.class);
    }

    /** Runs what the screen has posted. */
    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The views of this type that the player sees. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> shown(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (!root.isShown()) return found;
        if (type.isInstance(root)) found.add((T) root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(shown(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** Lays the screen out again (a page the pager just brought in has not been yet). */
    protected static boolean layout(Activity activity) {
        View root = root(activity);
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        return true;
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static InputView input(Activity screen) {
        return shown(root(screen), InputView.class).get(0);
    }

    /** Types the text in the input and taps send. */
    protected static void send(Activity screen, String text) {
        InputView input = input(screen);
        ((EditText) input.findViewById(R.id.ecg_chatui_input_edit)).setText(text);
        input.findViewById(R.id.ecg_chatui_input_message).performClick();
    }

    /** The message rows shown, in order. */
    protected static List<MessageItemView> rows(Activity screen) {
        return shown(root(screen), MessageItemView.class);
    }

    /** The words of the text rows shown, in order. */
    protected static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<String>();
        for (MessageTextItemView row : shown(root(screen), MessageTextItemView.class)) texts.add(row.getContentView().getText().toString());
        return texts;
    }

    protected static MessageTextItemView row(Activity screen, String text) {
        for (MessageTextItemView row : shown(root(screen), MessageTextItemView.class))
            if (row.getContentView().getText().toString().contains(text)) return row;
        return null;
    }

    /** Whether the picture, as the app packs it, is more than a plain square: a word is on it. */
    protected static boolean hasWord(android.graphics.drawable.Drawable picture) throws Exception {
        int id = shadowOf(picture).getCreatedFromResId();
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(org.robolectric.RuntimeEnvironment.getApplication().getResources().openRawResource(id));
        java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
        for (int x = 0; x < image.getWidth(); x++) for (int y = 0; y < image.getHeight(); y++) colours.add(image.getRGB(x, y));
        return colours.size() > 1;
    }
}
