/*
 * Tests the red package detail screen, which appears only while two user settings are on. details
 * turns those settings on, opens the main chat screen, clicks a red package message through the
 * handler, taps the detail entry in the dialog that opens, waits for the viewRedPackage call to
 * the game, and then opens the detail activity it started. The detail data comes from the engine
 * as JSON through notifRedPacketReceiveDetailData and may arrive before or after its screen opens.
 * oldDetails turns both settings off after each test.
 */
package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.handler.HandlerManager;
import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.activity.RedPackageDetailActivity;
import com.dalrolio.ecg.chatui.lib.R;

import org.cocos2dx.ext.Native;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 4: with the game's new_redpacket_result_ui, a red package's details show in the chat, as the game sends them. */
@RunWith(RobolectricTestRunner.class)
public class RedPackageDetailTest extends ChatUITestSupport {
    /**
     * Holds the main screen opened by the latest details call; each call replaces it.
     */
    private ChatMainActivity main;

    @After
    public void oldDetails() throws Exception {
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("new_redpacket_result_ui", false));
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("ecg_opt_red_envelope_status", false));
    }

    /** A red package's "who opened it" in its dialog on the chat screen; the detail screen it opens. */
    private RedPackageDetailActivity details(String id, int state) throws Exception {
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("new_redpacket_result_ui", true));
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("ecg_opt_red_envelope_status", true));
        ServiceInterface.showChatActivity(game, 0, false);
        main = open(game, ChatMainActivity.class);
        MsgItem item = new MsgItem("rp-nia", false, false, 0, MsgItem.POST_RED_PACKAGE, "", 0);
        // Ids such as "42_5" pair up with info.id 42 and ext.serverId 5 in the JSON that the game
        // sends later.
        item.attachmentId = id;
        // A state of 3 leads to the expired tip in the second test.
        item.messageState = state;
        item.createTime = TimeManager.getInstance().getCurrentTime();
        HandlerManager.getInstance().getRedPackageHandler().handleOnClick(main, item);
        // Idling the main looper lets the handler's dialog show before the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.red_package_detail).performClick();
        // The detail screen opens only after the game has been told which package to view.
        waitUntil(() -> Native.received.contains("viewRedPackage:" + id));
        return open(main, RedPackageDetailActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailScreenShowsTheSenderTheCountsAndTheReceiversTheGameSends() throws Exception {
        RedPackageDetailActivity detail = details("42_5", 1);
        assertEquals("Red packet details", text(detail, R.id.ecg_chatui_actionbar_title));
        // Until data arrives, the status tip reads "Tap to open".
        assertEquals("Tap to open", text(detail, R.id.ecg_chatui_chat_red_package_status_tip));

        long at = 1700000000000L;
        // The data gives 10 packets, 2 of them opened, and 500 gold; the two records add up to 200
        // (120 + 80), the gold that shows as opened.
        engine(() -> ECGNaviteAdapter.notifRedPacketReceiveDetailData(3, "{\"info\":{\"id\":\"42\",\"count\":10,\"receiveCount\":2,"
                + "\"goldCount\":500,\"uid\":\"rp-nia\",\"name\":\"Nia\",\"time\":" + at + "},\"ext\":{\"serverId\":5},\"status\":0,"
                + "\"records\":[{\"uid\":\"" + ME + "\",\"name\":\"Aria\",\"value\":120,\"time\":" + at + "},"
                + "{\"uid\":\"rp-tom\",\"name\":\"Tom\",\"value\":80,\"time\":" + at + "}]}"));
        waitUntil(() -> "Nia".equals(text(detail, R.id.ecg_chatui_chat_red_package_name)));
        assertEquals(com.dalrolio.ecg.chatui.utils.TimeUtils.getTime(at), text(detail, R.id.ecg_chatui_chat_red_package_time));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ecg_chatui_chat_red_receive_container).getVisibility());
        // The player's own record, worth 120, fills the receive block.
        assertEquals("120", text(detail, R.id.ecg_chatui_chat_red_receive_count));
        assertEquals("The gold is in your castle.", text(detail, R.id.ecg_chatui_chat_red_package_receive_tip));
        assertEquals("2/10 packets opened, 200/500 gold", text(detail, R.id.ecg_chatui_chat_red_package_receive_status));
        assertEquals("Opened", text(detail, R.id.ecg_chatui_chat_red_package_status_tip));
        RecyclerView receivers = (RecyclerView) detail.findViewById(R.id.ecg_chatui_chat_red_package_detail_list);
        // Layout is needed before any view holder can be found.
        receivers.measure(0, 0);
        receivers.layout(0, 0, 480, 2000);
        assertEquals(2, receivers.getAdapter().getItemCount());
        View tom = receivers.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Tom", ((TextView) tom.findViewById(R.id.ecg_chatui_red_package_receiver_name)).getText().toString());

        // a detail that came before its screen opened; nobody's share: no receive block; each screen keeps its own
        engine(() -> ECGNaviteAdapter.notifRedPacketReceiveDetailData(1,
                "{\"info\":{\"id\":\"43\",\"uid\":\"rp-nia\"},\"ext\":{\"serverId\":5},\"status\":3}"));
        // This detail arrives before its screen opens, with status 3 and no records; the new
        // screen shows Expired with no receive block, while the first screen keeps the numbers of
        // package 42.
        RedPackageDetailActivity other = details("43_5", 1);
        waitUntil(() -> "Expired".equals(text(other, R.id.ecg_chatui_chat_red_package_status_tip)));
        assertEquals(View.GONE, other.findViewById(R.id.ecg_chatui_chat_red_receive_container).getVisibility());
        assertEquals("2/10 packets opened, 200/500 gold", text(detail, R.id.ecg_chatui_chat_red_package_receive_status));
    }

    @Test
    public void anExpiredPackagesDetailTellsSoForTwoSecondsEach() throws Exception {
        // An expired package shows an alert instead of details.
        details("44_5", 3);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertEquals("Expired", ((TextView) tip.getWindow().findViewById(com.dalrolio.chatservice.R.id.alertTextView)).getText().toString());

        // At 1.5 seconds a second alert replaces the first; 1 second later (2.5 seconds after the
        // first) the second is still showing, and at its own 2 seconds it closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        details("44_5", 3);
        Dialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(tip.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(second.isShowing()); // the first one's timer is not the second's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(second.isShowing());
    }
}
