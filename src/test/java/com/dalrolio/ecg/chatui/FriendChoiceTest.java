/*
 * Drives the friend-choice screen from start to finish: the main screen's add button starts it for
 * a result, its list offers friends and alliance members, search narrows that list, taps toggle
 * choices, and the chosen uids go back to the main screen, which creates the group and opens it.
 * mainScreen seeds the server with three players and waits until the user manager knows each of
 * them before it opens the main screen. rows and tap lay the list out so its view holders exist,
 * then find rows by the name shown. readAll runs after each test and marks channels read, so that
 * unread counts do not carry over into other tests.
 */
package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.activity.FriedChoiceActivity;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.BaseConversation;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.widget.SearchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Job 1: the main screen's "add" chooses friends and alliance members, and the group made of them opens. */
@RunWith(RobolectricTestRunner.class)
public class FriendChoiceTest extends ChatUITestSupport {
    /** The player read what the others said (the other screens' tests count what is unread). */
    @After
    public void readAll() {
        // Each message channel the channel manager returns is wrapped as a conversation only so
        // that it can be marked read; the alliance and country channels are marked by the two
        // lines below.
        for (ChatChannel channel : ChannelManager.getInstance().getAllMessageChannel()) {
            BaseConversation.wrap(channel, false, false).markAsRead();
        }
        BaseConversation.wrap(ChannelManager.getInstance().getAllianceChannel(), false, false).markAsRead();
        BaseConversation.wrap(ChannelManager.getInstance().getCountryChannel(), false, false).markAsRead();
    }

    /** A friend (a one-to-one chat), an alliance member, a player met in the kingdom chat; the main screen. */
    private ChatMainActivity mainScreen() throws Exception {
        // Cora writes privately to the player, Bram writes in alliance channel a1, and Kai writes
        // only in the country chat; the wait below checks that Cora is among the friends, Bram is
        // in the alliance member list and Kai is a known user.
        server.postTo(ME, "fc-cora", "Cora", "psst");
        server.post("alliance-a1", "fc-bram", "Bram", "to arms");
        server.post("country", "fc-kai", "Kai", "hello all");
        // The posts are handled asynchronously, so opening the screen before all three have landed
        // would show fewer rows than the tests expect.
        waitUntil(() -> UserManager.getInstance().getFriendMember().containsKey("fc-cora")
                && UserManager.getInstance().getAllianceAtMemberList().contains(UserManager.getInstance().getUser("fc-bram"))
                && UserManager.getInstance().getUser("fc-kai") != null);
        // The game activity is asked to start the chat screen, and open then builds the
        // ChatMainActivity that was started.
        ServiceInterface.showChatActivity(game, 0, false);
        return open(game, ChatMainActivity.class);
    }

    private static List<String> rows(Activity choice) {
        RecyclerView list = (RecyclerView) choice.findViewById(R.id.ecg_chatui_friend_choice_list);
        // Measuring and laying out at a fixed 480 by 4800 makes the RecyclerView bind a view
        // holder for its rows; without a layout, findViewHolderForAdapterPosition finds nothing.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row's item view is itself a TextView, so its text is the name shown.
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView).getText().toString());
        }
        return names;
    }

    private static void tap(Activity choice, String name) {
        RecyclerView list = (RecyclerView) choice.findViewById(R.id.ecg_chatui_friend_choice_list);
        // A name that is not in the list gives position -1, which finds no view holder, so the
        // click fails instead of landing on another row.
        list.findViewHolderForAdapterPosition(rows(choice).indexOf(name)).itemView.performClick();
    }

    /** How well text of one colour reads on the other (1 to 21; 4.5 and more reads well). */
    private static double contrast(int text, int background) {
        // This is the relative-luminance contrast ratio: white on black gives (1 + 0.05) / (0 +
        // 0.05) = 21, and two equal colours give 1.
        double a = Color.luminance(text), b = Color.luminance(background);
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.ecg_chatui_actionbar_title)).getText().toString();
    }

    @Test
    public void addChoosesFriendsAndAllianceMembersBySearchAndTheNewGroupOpens() throws Exception {
        // The cs_custom_room_socket setting is switched on for this test only; the finally block
        // switches it off again.
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("cs_custom_room_socket", true));
        try {
            ChatMainActivity main = mainScreen();
            main.findViewById(R.id.ecg_chatui_actionbar_add).performClick();
            // The request for a result is kept so that its intent can open the choice screen and
            // later carry the result back; getNextStartedActivity below takes the same start off
            // the plain started list, so the peek further down sees only the group screen.
            ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
            shadowOf(main).getNextStartedActivity();
            FriedChoiceActivity choice = open(FriedChoiceActivity.class, request.intent).get();
            assertEquals("New group chat", title(choice));
            // Rows load asynchronously; two rows means Cora and Bram.
            waitUntil(() -> rows(choice).size() == 2);
            assertTrue(rows(choice).containsAll(Arrays.asList("Cora", "Bram"))); // not Kai: neither friend nor member

            SearchView search = (SearchView) choice.findViewById(R.id.ecg_chatui_friend_choice_search);
            // The upper-case "BR" still has to match Bram, so the search ignores case, and the
            // list narrows to him alone.
            search.setQuery("BR", false);
            waitUntil(() -> rows(choice).equals(Arrays.asList("Bram")));
            // Clearing the query must bring both rows back before the taps, or tap would find the
            // wrong positions.
            search.setQuery("", false);
            waitUntil(() -> rows(choice).size() == 2);

            tap(choice, "Cora");
            TextView chosen = (TextView) ((RecyclerView) choice.findViewById(R.id.ecg_chatui_friend_choice_list))
                    .findViewHolderForAdapterPosition(rows(choice).indexOf("Cora")).itemView;
            // The chosen row has to show its selected state, and its text must reach 4.5 against
            // the background that the state list is currently drawing.
            assertTrue(chosen.isSelected() && contrast(chosen.getCurrentTextColor(), ((ColorDrawable) chosen.getBackground().getCurrent()).getColor()) >= 4.5);
            tap(choice, "Bram");
            tap(choice, "Bram"); // chosen, then not
            // Bram was toggled on and then off, so the confirm button's result holds only Cora's
            // uid.
            choice.findViewById(R.id.ecg_chatuichat_friend_choice_button).performClick();
            assertTrue(choice.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
            assertEquals(Arrays.asList("fc-cora"), shadowOf(choice).getResultIntent().getStringArrayListExtra(FriedChoiceActivity.EXTRA_RESULT));

            // The result is handed back to the main screen as the framework would hand it; the
            // main screen then creates the group and starts its chat screen.
            shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
            waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            ChatActivity group = open(main, ChatActivity.class);
            String groupId = group.getIntent().getStringExtra(ChatActivity.EXTRA_ID);
            // The server's record of the group lists the player first and then Cora.
            Map<String, Object> created = server.group(groupId);
            assertEquals(Arrays.asList(ME, "fc-cora"), created.get("members"));
            // The new group's channel reaches the channel manager asynchronously, so this waits
            // until its member list holds Cora.
            waitUntil(() -> ChannelManager.getInstance().getChannel(3, groupId).memberUidArray.contains("fc-cora"));
        } finally {
            engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("cs_custom_room_socket", false));
        }
    }

    @Test
    public void preselectedMembersComeFirstChosenAndSurviveRecreation() throws Exception {
        ChatMainActivity main = mainScreen();
        // as a group's screen adds members: a member of the list, one met elsewhere
        FriedChoiceActivity.showActivityForResult(main, 7, new ArrayList<>(Arrays.asList("fc-bram", "", "fc-kai")));
        ActivityController<FriedChoiceActivity> controller = open(FriedChoiceActivity.class, shadowOf(main).getNextStartedActivity());
        waitUntil(() -> rows(controller.get()).size() == 3);
        // Preselected players come first in the order given, and Cora follows them; the empty uid
        // gives no row, so three rows remain.
        assertEquals(Arrays.asList("Bram", "Kai", "Cora"), rows(controller.get()));

        // Recreation rebuilds the activity, and the order, the choices and the title must all
        // survive it; the title differs from the add button's "New group chat".
        controller.recreate();
        FriedChoiceActivity choice = controller.get();
        assertEquals("Choose members", title(choice));
        waitUntil(() -> rows(choice).equals(Arrays.asList("Bram", "Kai", "Cora")));
        // Kai starts out chosen, so this tap unchooses him and the result holds only Bram.
        tap(choice, "Kai");
        choice.findViewById(R.id.ecg_chatuichat_friend_choice_button).performClick();
        assertEquals(Arrays.asList("fc-bram"), shadowOf(choice).getResultIntent().getStringArrayListExtra(FriedChoiceActivity.EXTRA_RESULT));
    }
}
