/*
 * Tests RedPackageManager's gating, its pay-item query, payment and pay results, and the
 * forwarding of detail data through RedPackageWrapper. The game's side is set by game(): switches
 * through the adapter on the GL thread, and canned answers for engine queries through
 * Native.answer. The manager is a singleton, so plainGame clears switches, answers and the pay
 * listener after every test. Listener callbacks append to heard, and waitHeard runs the main
 * looper until enough entries have come, so the assertions index heard in arrival order.
 */
package com.dalrolio.chatservice.chatui.mamager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.dalrolio.chatservice.ChatServiceTestSupport;
import com.dalrolio.chatservice.chatui.listener.RedPackageWrapper;
import com.dalrolio.chatservice.chatui.mamager.model.RedPackagePayItem;
import com.dalrolio.chatservice.chatui.mamager.model.RedPackagePayItemResult;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.google.gson.Gson;

import org.cocos2dx.ext.Native;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Red packets: the game's switches and answers decide; the pay items, payment and its result, and the detail go through the game. */
@RunWith(RobolectricTestRunner.class)
public class RedPackageTest extends ChatServiceTestSupport {
    /**
     * Set together by game(); the last test turns them on one by one to show which are needed per
     * channel.
     */
    private static final String[] SWITCHES = {"ecg_chat_send_red_envelope", "ecg_chat_send_red_envelope_country",
            "ecg_chat_send_red_envelope_alliance"};
    /**
     * One instance shared by all tests, which is why plainGame resets what the tests set on it.
     */
    private final RedPackageManager manager = RedPackageManager.getInstance();
    /**
     * Everything the listeners report, in arrival order; assertions index into it by position.
     */
    private final List<Object> heard = new ArrayList<>();

    /** The game's switches and answers, as it sets them. */
    private void game(final boolean switches, final Object canBuy, final Object crossServer, final Object alliance) throws Exception {
        engine(new Runnable() {
            @Override
            public void run() {
                for (String key : SWITCHES) ECGNaviteAdapter.notifyUserSettingSwitchChange(key, switches);
                // Answers are set in the same GL-thread call as the switches, so both change
                // together.
                Native.answer("getUserCanBuyRedEnvelopeNum", canBuy);
                Native.answer("isCrossServerNow", crossServer);
                Native.answer("getAllianceInfo", alliance);
            }
        });
    }

    @After
    public void plainGame() throws Exception {
        // Switches off, answers cleared and the pay listener removed, so no test's game state
        // carries over through the singleton.
        game(false, null, null, null);
        Native.answer("getRedEnvelopePayData", null);
        manager.removeRedPackagePayListener();
    }

    /**
     * Polls with waitUntil, which runs the main looper and so lets callbacks posted to it run.
     */
    private void waitHeard(final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.size() >= count;
            }
        });
    }

    /**
     * Builds a pay item as the game's data gives it; only the id varies.
     */
    private static RedPackagePayItem item(String id) {
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"dollar\":4.99}", RedPackagePayItem.class);
    }

    @Test
    public void aRedPacketIsBoughtFromTheGamesItemsAndItsResultAndDetailComeBack() throws Exception {
        // 10 and 50 are the smallest and largest sizes, as the checks in the third test show;
        // rp-499 names the default item.
        manager.setRedPackage(10, 50, 24, "rp-499");
        game(true, 2, null, null);
        ChatChannel country = new ChatChannel(ChannelManager.CHANNEL_TYPE_COUNTRY, "1");
        assertTrue(manager.isRedPackageEnable(country));

        Native.answer("getRedEnvelopePayData", "{\"a\":{\"id\":\"rp-099\",\"dollar\":0.99},"
                + "\"b\":{\"id\":\"rp-1999\",\"dollar\":19.99},\"c\":{\"id\":\"rp-499\",\"dollar\":4.99}}");
        manager.getRedEnvelopePayData(new RedPackageManager.OnRedPackagePayDataListener() {
            @Override
            public void onQueryResult(List<RedPackagePayItem> data, int defaultIndex) {
                heard.add(data);
                heard.add(defaultIndex);
            }
        });
        waitHeard(2);
        @SuppressWarnings("unchecked")
        List<RedPackagePayItem> items = (List<RedPackagePayItem>) heard.get(0);
        // Items come sorted by dollar, dearest first: 19.99, 4.99, 0.99, which puts the default
        // rp-499 at index 1, the index reported.
        assertEquals("rp-1999", items.get(0).getId()); // dearest first
        assertEquals("rp-099", items.get(2).getId());
        assertEquals(1, heard.get(1));

        manager.addRedPackagePayListener(new RedPackageManager.OnRedPackagePayListener() {
            @Override
            public void onPayResult(RedPackagePayItemResult item) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                heard.add(item);
            }
        });
        // The recorded game call carries the item id, type 0 for country, size and message.
        assertFalse(manager.callPayment(items.get(1), RedPackageManager.RED_PACKAGE_TYPE_COUNTRY, 10, "good luck"));
        assertTrue(Native.received.contains("callPayment:rp-499,0,10,good luck")); // the game answers: unpaid
        // The unpaid answer reaches the listener as status 1; the store's later result arrives as
        // status 0.
        waitHeard(3);
        assertEquals(1, ((RedPackagePayItemResult) heard.get(2)).getStatus());
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.notifyPayResult("{\"status\":0}"); // the game's store, once paid
            }
        });
        waitHeard(4);
        assertEquals(0, ((RedPackagePayItemResult) heard.get(3)).getStatus());

        // Registered so that detail data from the game and detail display requests come back to
        // the test.
        RedPackageWrapper.getInstance().registerListener(new RedPackageWrapper.Listener() {
            @Override
            public void onReceiveRedPackageInfo(int type, String json) {
                heard.add(type + json);
            }

            @Override
            public void showRedPackageDetail(Activity activity, MsgItem item, String tag) {
                heard.add(tag + item.attachmentId);
            }
        });
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.notifRedPacketReceiveDetailData(2, "{\"id\":\"p-7\"}");
            }
        });
        waitHeard(5);
        // Type and JSON are passed on unchanged, joined here as 2 and the JSON text.
        assertEquals("2{\"id\":\"p-7\"}", heard.get(4));
        MsgItem message = new MsgItem();
        message.attachmentId = "p-7";
        // The listener is called at once, since heard is read without waiting, while the
        // pickRedPackage call to the game is waited for.
        RedPackageManager.showRedPackageDetail(game, message, "pickRedPackage");
        assertEquals("pickRedPackagep-7", heard.get(5));
        waitForNative("pickRedPackage:p-7");
    }

    @Test
    public void sendingNeedsEverySwitchAndTheGamesLeaveForTheChannel() throws Exception {
        ChatChannel country = new ChatChannel(ChannelManager.CHANNEL_TYPE_COUNTRY, "1");
        ChatChannel alliance = new ChatChannel(ChannelManager.CHANNEL_TYPE_ALLIANCE, "a-1");
        // Thirty members pass the member threshold set by the AllianceConfig below, where three do
        // not.
        String bigAlliance = "{\"allianceId\":\"a-1\",\"memberCount\":30,\"rank\":4,\"createTime\":1,\"joinTime\":1}";
        manager.setAllianceConfig(new com.dalrolio.chatservice.chatui.mamager.model.AllianceConfig(
                new java.util.HashSet<String>(), 5, -1, -1, 24));
        game(true, 1, null, bigAlliance);
        assertTrue(manager.isRedPackageEnable(alliance));
        // A null channel and a one-to-one channel never allow sending.
        assertFalse(manager.isRedPackageEnable(null));
        assertFalse(manager.isRedPackageEnable(new ChatChannel(ChannelManager.CHANNEL_TYPE_USER, "u-1")));

        game(true, 1, null, "{\"allianceId\":\"a-1\",\"memberCount\":3,\"rank\":4,\"createTime\":1,\"joinTime\":1}");
        assertFalse(manager.isRedPackageEnable(alliance)); // too few members
        game(true, 1, null, "{}");
        assertFalse(manager.isRedPackageEnable(alliance)); // no alliance
        game(true, 0, null, bigAlliance);
        // With nothing left to buy, neither country nor alliance may send.
        assertFalse(manager.isRedPackageEnable(country)); // nothing left to buy
        assertFalse(manager.isRedPackageEnable(alliance));
        game(true, 1, true, bigAlliance);
        assertFalse(manager.isRedPackageEnable(country)); // away on another server
        game(false, 1, null, bigAlliance);
        assertFalse(manager.isRedPackageEnable(country));
        // Only the general and alliance switches are turned back on; the country switch stays off.
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.notifyUserSettingSwitchChange("ecg_chat_send_red_envelope", true);
                ECGNaviteAdapter.notifyUserSettingSwitchChange("ecg_chat_send_red_envelope_alliance", true);
            }
        });
        assertFalse(manager.isRedPackageEnable(country)); // the country's own switch is off
        assertTrue(manager.isRedPackageEnable(alliance));
    }

    @Test
    public void paymentIsAskedOnlyForAnItemOfAKnownTypeAndSizeAndSizesStayInTheConfiguredRange() throws Exception {
        // Refused in turn: no item, an empty id, unknown type 2, and size 0.
        assertFalse(manager.callPayment(null, RedPackageManager.RED_PACKAGE_TYPE_COUNTRY, 10, ""));
        assertFalse(manager.callPayment(item(""), RedPackageManager.RED_PACKAGE_TYPE_COUNTRY, 10, ""));
        assertFalse(manager.callPayment(item("rp-1"), 2, 10, ""));
        assertFalse(manager.callPayment(item("rp-1"), RedPackageManager.RED_PACKAGE_TYPE_ALLIANCE, 0, ""));
        // An empty GL-thread call waits for queued engine work, so any payment call would already
        // be recorded before the check.
        engine(new Runnable() {
            @Override
            public void run() {
            }
        });
        for (String call : Native.received) assertFalse(call, call.startsWith("callPayment"));

        // Size checks are inclusive: 10 and 50 pass, 9 and 51 fail.
        manager.setRedPackage(10, 50, 24, null);
        assertFalse(manager.checkRedPackageSize(9));
        assertTrue(manager.checkRedPackageSize(10));
        assertTrue(manager.checkRedPackageSize(50));
        assertFalse(manager.checkRedPackageSize(51));
    }

    @Test
    public void theGamesPayResultAndAnEmptyItemListReachTheListeners() throws Exception {
        manager.addRedPackagePayListener(new RedPackageManager.OnRedPackagePayListener() {
            @Override
            public void onPayResult(RedPackagePayItemResult item) {
                heard.add(item == null ? "none" : item.getStatus() + ":" + item.getErrorMsg());
            }
        });
        // Three results are sent straight from the test thread, but only two entries are waited
        // for and checked.
        ECGNaviteAdapter.notifyPayResult("{\"status\":3,\"errorMsg\":\"declined\"}");
        ECGNaviteAdapter.notifyPayResult("not json");
        ECGNaviteAdapter.notifyPayResult("");
        waitHeard(2);
        assertEquals("3:declined", heard.get(0));
        assertEquals("none", heard.get(1)); // the unreadable answer was dropped

        // Pay data of "null" reaches the listener as an empty list, so size 0 rather than a null
        // list.
        Native.answer("getRedEnvelopePayData", "null");
        manager.getRedEnvelopePayData(new RedPackageManager.OnRedPackagePayDataListener() {
            @Override
            public void onQueryResult(List<RedPackagePayItem> data, int defaultIndex) {
                heard.add(data.size());
            }
        });
        waitHeard(3);
        assertEquals(0, heard.get(2));
    }
}
