package com.dalrolio.chatservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.view.ChatActivity;
import com.dalrolio.chatservice.view.ChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The chat screen renders a channel's messages and switches tabs. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenSmokeTest {
    private static MsgItem message(String uid, String name, String text, int time, boolean self) {
        MsgItem item = new MsgItem();
        item.uid = uid;
        item.name = name;
        item.msg = text;
        item.createTime = time;
        item.isSelfMsg = self;
        return item;
    }

    @Test
    public void showsMessagesAndSwitchesTabs() {
        ChatChannel country = ChannelManager.getInstance().getCountryChannel();
        country.msgList.clear();
        country.msgList.add(message("u1", "Alda", "hello", 1700000000, false));
        country.msgList.add(message("u2", "Me", "hi there", 1700000060, true));
        country.msgList.add(message("u1", "Alda", "later", 1700003600, false));

        Intent intent = new Intent().putExtra(ChatActivity.EXTRA_CHANNEL_TYPE, 0);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatFragment fragment = ChatServiceController.getChatFragment();
        assertNotNull(fragment);
        assertNotNull(fragment.replyField);
        assertNotNull(fragment.addReply);
        assertEquals(0, ChatServiceController.getCurrentChannelType());

        country.getTimeNeedShowMsgIndex();
        country.refreshRenderData();
        fragment.notifyDataSetChanged(0, country.channelID, true);
        ListView list = fragment.getCurrentChannel().messagesListView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        View third = list.getChildAt(2);
        assertEquals("Alda", ((TextView) first.findViewById(R.id.nameLabel)).getText().toString());
        assertEquals("hello", ((TextView) first.findViewById(R.id.messageText)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.timeLabel).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.timeLabel).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.timeLabel).getVisibility());
        assertEquals(Gravity.END, ((LinearLayout) second).getGravity() & Gravity.END);
        assertTrue((((LinearLayout) first).getGravity() & Gravity.END) != Gravity.END);

        fragment.getView().findViewById(R.id.allianceTab).performClick();
        assertEquals(1, ChatServiceController.getCurrentChannelType());
        assertSame(ChannelManager.getInstance().getAllianceChannel(), fragment.getCurrentChannel().chatChannel);
        assertEquals(View.VISIBLE, fragment.getCurrentChannel().messagesListView.getVisibility());

        controller.pause().stop().destroy();
        assertEquals(null, ChatServiceController.getChatFragment());
    }
}
