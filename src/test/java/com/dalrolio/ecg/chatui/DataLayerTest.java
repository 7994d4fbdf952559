/*
 * Robolectric tests of the managers the screens query through RxJava, read with blockingGet or
 * TestObserver. The first test seeds a private message from Cora and checks the conversation and
 * friend lists, then checks that absent items give an error or an empty result. The second drives
 * a group through the fake chat server: create, open, rename, add a member, and leave, waiting on
 * the server or on ChannelManager after each step.
 */
package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.manager.FriendManager;
import com.dalrolio.ecg.chatui.manager.GroupManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import io.reactivex.observers.TestObserver;

/** Job 4: the managers answer the screens' queries; absent items give an empty answer. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends ChatUITestSupport {
    @Test
    public void conversationsFriendsAndAbsentItems() throws Exception {
        server.postTo(ME, "u3", "Cora", "psst");
        // The queries below are only meaningful once Cora's private channel holds the message.
        waitUntil(() -> !ChannelManager.getInstance().getChannel(2, "u3").msgList.isEmpty());

        List<String> titles = new ArrayList<>();
        for (IConversationView row : ConversationManager.getInstance().querySingleConversationList().blockingGet().getConversationList()) {
            titles.add(String.valueOf(row.getTitle()));
        }
        // The three fixed conversations come first and in this order; Cora's conversation follows
        // among the rest.
        assertEquals(Arrays.asList("System", "Kingdom", "Alliance"), titles.subList(0, 3));
        assertTrue(titles.contains("Cora"));
        // Conversation type 3 is what WrapUtils maps channel 2 to, the private channel waited on
        // above.
        IConversationView chat = ConversationManager.getInstance().querySingleConversation("u3", 3).blockingGet();
        assertEquals("psst", ((com.dalrolio.ecg.chatui.viewmodel.IMessageView) chat.getMessages().get(0)).getMessage().getContent());

        List<String> friends = new ArrayList<>();
        for (IFriendView friend : FriendManager.getInstance().querySingleFriendList().blockingGet().getFriendList()) {
            friends.add(friend.getFriend().getName());
        }
        assertTrue(friends.contains("Cora"));

        // a player known from no one-to-one chat, a group of a type that has none
        TestObserver<IFriendView> noFriend = FriendManager.getInstance().querySingleFriend("nobody", 1).test();
        // The single-item queries fail with NoSuchElementException when nothing matches, while
        // queryFriend completes with no value.
        noFriend.assertError(NoSuchElementException.class);
        FriendManager.getInstance().queryFriend("nobody", 1).test().assertNoValues().assertComplete();
        GroupManager.getInstance().querySingleGroup("none", 3).test().assertError(NoSuchElementException.class);
    }

    @Test
    public void groupsAreCreatedOpenedRenamedJoinedAndLeftThroughTheChatServer() throws Exception {
        // Turns on the "cs_custom_room_socket" game switch before any group call; it is turned off
        // at the end of the test.
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("cs_custom_room_socket", true));
        ChatMainActivity main = open(ChatMainActivity.class, null).get();
        GroupManager.getInstance().createGroup(Arrays.asList("u2"), GroupManager.CREATE_SCENES_FROM_MAIN);
        // Waits until the server has created exactly one group and takes its id.
        waitUntil(() -> server.groupIds().size() == 1);
        String groupId = server.groupIds().iterator().next();
        waitUntil(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        ChatActivity opened = open(main, ChatActivity.class);
        assertEquals(groupId, opened.getIntent().getStringExtra(ChatActivity.EXTRA_ID));
        // Type 4 is the conversation type for channel 3, the channel the group is fetched from
        // below.
        assertEquals(4, opened.getIntent().getIntExtra(ChatActivity.EXTRA_TYPE, 0));

        GroupManager.getInstance().renameGroup(groupId, "Raiders");
        GroupManager.getInstance().addMembers(groupId, Arrays.asList("u5"));
        ChatChannel group = ChannelManager.getInstance().getChannel(3, groupId);
        // Renaming and adding members take effect asynchronously, so the test waits until the
        // local channel shows both.
        waitUntil(() -> "Raiders".equals(group.nameText) && group.memberUidArray.contains("u5"));
        List<String> names = new ArrayList<>();
        for (IGroupView row : GroupManager.getInstance().querySingleGroupList().blockingGet().getGroupList()) {
            names.add(row.getGroup().getName());
        }
        assertTrue(names.contains("Raiders"));

        GroupManager.getInstance().quitGroup(groupId);
        // Leaving must remove ME from the server's member list and then drop the channel from the
        // local list.
        waitUntil(() -> !((List<?>) server.group(groupId).get("members")).contains(ME));
        waitUntil(() -> !ChannelManager.getInstance().getAllMessageChannel().contains(group));
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("cs_custom_room_socket", false));
    }
}
