/*
 * Exercises the chat's global config from ChatConfigService and what depends on it. ConfigManager
 * must not fetch until the game names a current user. Failed servers are retried and reported to
 * LogService. BaseConfigImpl.parseConfig routes each document section to its holder: ChatSetting,
 * the user setting, MessageLimitHelper, RedPackageManager, SDKLog, MaskWordManager and the
 * translation config. One test runs a local chat server over WebSocket to check the kingdom's
 * language whitelist on screen and after reloading from the chat DB. Shared counters such as
 * ChatConfigService.requests and LogService.reports accumulate over the run, so tests read them
 * before acting and compare afterwards.
 */
package com.dalrolio.chatservice.config.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.dalrolio.chatservice.ChatServiceTestSupport;
import com.dalrolio.chatservice.chatui.helper.MessageLimitHelper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.config.ChatSetting;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.controller.ChatDot;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.maskword.MaskWordManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.view.MessageTextItemView;

import org.cocos2dx.ext.Native;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import chatserver.ChatServerStandIn;
import gameservices.ChatConfigService;
import gameservices.LogService;

/** The chat's global config from the config service, its parse, and what rests on it: logs, log reports, translation, downloads. */
@RunWith(RobolectricTestRunner.class)
public class GlobalConfigTest extends ChatServiceTestSupport {

    /**
     * Builds a waitUntil condition that becomes true once more reports exist than the given count.
     */
    private static Callable<Boolean> reportsBeyond(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LogService.reports.size() > count;
            }
        };
    }

    @Test
    public void startUpOpensTheChatTellsTheGameAndFetchesTheConfigOnceTheGameNamesTheUser() throws Exception {
        freshChatService();
        // With an empty user id, the chat can open after initSwitch, but the config request count
        // must not change even after a 1.2 second wait.
        UserManager.getInstance().currentUserId = "";
        final AtomicBoolean after = new AtomicBoolean();
        ConfigManager.getInstance().addSingleListener(new ConfigManager.Listener() {
            @Override
            public void onAfter() {
                after.set(true);
            }

            @Override
            public void onBefore() {
            }
        });
        // The limit is cleared first, so the 201-character check further down can only pass if the
        // fetched config set a limit.
        MessageLimitHelper.setLimit(-1);
        int requests = ChatConfigService.requests.get();
        assertFalse(engine(() -> ECGNaviteAdapter.isCanOpenChat()));
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.initSwitch(game);
            }
        });
        assertTrue(ECGNaviteAdapter.isCanOpenChat());
        waitForNative("notifyGameChatInitFinish");
        Thread.sleep(1200);
        assertEquals(requests, ChatConfigService.requests.get());

        // Setting the user id is enough to start the fetch; the single listener's onAfter signals
        // that it finished.
        UserManager.getInstance().currentUserId = "chat-user-1";
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return after.get();
            }
        });
        ConfigManager config = ConfigManager.getInstance();
        assertTrue(config.isInitResult());
        assertEquals(2, config.getChatSetting().getAllianceTabTip());
        assertTrue(config.getUserSetting().isAlliancePush());
        // Replacing the NUL characters of a 201-char array gives 201 "x" characters, which must
        // exceed the configured limit.
        assertTrue(MessageLimitHelper.isLimit(new String(new char[201]).replace('\0', 'x')));
        assertEquals("https://translate.example/api/translate", config.getAutoTranslateConfig().getTranslateUrl());
        assertEquals(Log.DEBUG, SDKLog.getLevel());
    }

    @Test
    public void withTheLanguageFilterOnTheKingdomShowsAndReadsBackOnlyTheWhitelistedLanguages() throws Exception {
        ChatServerStandIn server = ChatServerStandIn.start(ChatServerStandIn.PORT);
        ActivityController<ChatMainActivity> main = null;
        try {
            freshChatService();
            UserManager.getInstance().currentUserId = "chat-user-4";
            engine(() -> ECGNaviteAdapter.initSwitch(game));
            waitUntil(() -> WebSocketManager.getInstance().isConnected());
            // Both switches are needed for the whitelist to apply to the new chat screen. The
            // finally block turns them off again so later tests see the default.
            engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("ecg_chat_language_white_list", true));
            engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("new_chat_setting", true));
            // Of the two posts, only the English one is expected on screen, so the French one is
            // filtered by language.
            server.post("country", "u2", "Bram", "Bonjour", 0, "originalLang", "fr");
            server.post("country", "u3", "Cora", "Hello", 0, "originalLang", "en");
            ChatChannel country = ChannelManager.getInstance().getCountryChannel();
            // Waiting for "Hello", the later of the two posts, before opening the chat.
            waitUntil(() -> texts(country.msgList).contains("Hello"));
            main = openNewChat();
            List<String> shown = new ArrayList<String>();
            for (MessageTextItemView row : shownRows(main.get(), MessageTextItemView.class)) shown.add(row.getContentView().getText().toString());
            assertEquals("[Hello]", shown.toString());

            // After the in-memory model is reset, loadMoreMsg reads the kingdom back from the chat
            // DB, where the filtered message must also be absent.
            freshChatModel(); // the next start reads the kingdom from the chat DB
            ChannelManager.getInstance().getCountryChannel().loadMoreMsg();
            assertEquals("[Hello]", texts(ChannelManager.getInstance().getCountryChannel().msgList).toString());
        } finally {
            if (main != null) main.pause().stop().destroy();
            engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("ecg_chat_language_white_list", false));
            engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("new_chat_setting", false));
            server.stop();
            // Waiting for the socket to drop stops a later test from finding this connection still
            // open.
            waitUntil(() -> !WebSocketManager.getInstance().isConnected());
        }
    }

    private static List<String> texts(List<MsgItem> items) {
        List<String> texts = new ArrayList<String>();
        for (MsgItem item : items) texts.add(item.msg);
        return texts;
    }

    @Test
    public void roundsOfFailedServersAreRetriedAndReportedToTheLogService() throws Exception {
        UserManager.getInstance().currentUserId = "chat-user-2";
        ChatConfigService.failNext.set(8); // two rounds over the four servers
        int reports = LogService.reports.size();
        // init() still reports success after eight failed attempts, so the fetch is retried until
        // a server answers.
        ConfigManager.getInstance().init();
        assertTrue(ConfigManager.getInstance().isInitResult());
        final int before = reports;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = before; i < LogService.reports.size(); i++)
                    if (LogService.reports.get(i).matches(".*\"ecgswitch\":\\{[^}]*\"httpStatusCode\":503.*")) return true;
                return false; // the round's report, beside the analytics points of the first round
            }
        });
    }

    @Test
    public void eachSectionReachesItsSetting() throws Exception {
        JSONObject json = new JSONObject(ChatConfigService.DEFAULT_DOCUMENT);
        json.getJSONObject("userSetting").put("isAlliancePush", false);
        json.getJSONObject("sendMessageLimit").put("characterCount", 5);
        json.getJSONObject("redEnvelope").put("minCount", 2).put("maxCount", 3);
        json.getJSONObject("log").put("androidLogLevel", Log.ERROR);
        json.getJSONObject("audioMessage").put("maxSeconds", 30);
        assertTrue(BaseConfigImpl.parseConfig(json));

        ChatSetting setting = ConfigManager.getInstance().getChatSetting();
        // These type arrays come from the default document, which this test does not change.
        assertArrayEquals(new int[]{0, 6}, setting.getCountryNormalMessageTypes());
        assertArrayEquals(new int[]{3}, setting.getLaunchGroupChannelTypes());
        assertEquals(30, setting.getVoiceMaxDuration());
        assertFalse(ConfigManager.getInstance().getUserSetting().isAlliancePush());
        // With characterCount 5, "hello!" (6 characters) is over the limit, while "  hello  " is
        // not, so surrounding spaces are not counted.
        assertTrue(MessageLimitHelper.isLimit("hello!"));
        assertFalse(MessageLimitHelper.isLimit("  hello  "));
        // maxCount 3 accepts a red envelope of 3 and rejects 4.
        assertTrue(RedPackageManager.getInstance().checkRedPackageSize(3));
        assertFalse(RedPackageManager.getInstance().checkRedPackageSize(4));
        assertEquals(Log.ERROR, SDKLog.getLevel());
        SwitchManager.setNativeSwitch("ecg_chat_language_white_list", true);
        // With the whitelist switch on, "fr" is reported true and "de" false. The switch is turned
        // off again at once.
        assertTrue(MaskWordManager.isMaskWord("fr"));
        assertFalse(MaskWordManager.isMaskWord("de"));
        SwitchManager.setNativeSwitch("ecg_chat_language_white_list", false);
        assertTrue(ConfigManager.getInstance().getAutoTranslateConfig().isSupport(1));

        MessageLimitHelper.setLimit(-1);
        // A document with only userSetting and sendMessageLimit fails to parse, and since the
        // limit stays unset, parsing stops before reaching sendMessageLimit.
        assertFalse(BaseConfigImpl.parseConfig(new JSONObject("{\"userSetting\":{},\"sendMessageLimit\":{\"characterCount\":7}}")));
        assertFalse(MessageLimitHelper.isLimit("longer than seven")); // the parse stopped before the limit
        assertFalse(BaseConfigImpl.parseConfig(null));
    }

    @Test
    public void logsPrintFromTheirLevelAndConfiguredTagsAreReportedToTheLogService() throws Exception {
        // androidLogLevel 5 is Log.WARN, so debug lines are dropped and errors print.
        // androidDotLevel 4 is Log.INFO, and only the ChatDot tag is reported.
        assertTrue(BaseConfigImpl.parseConfig(new JSONObject(
                "{\"log\":{\"androidLogLevel\":5,\"androidDotLevel\":4,\"androidDotTagArray\":[\"ChatDot\"]}}")));
        ShadowLog.clear();
        SDKLog.d("ChatTest", "below the level");
        SDKLog.e("ChatTest", "printed");
        assertEquals(1, ShadowLog.getLogsForTag("ChatTest").size());
        assertEquals("printed", ShadowLog.getLogsForTag("ChatTest").get(0).msg);

        int reports = LogService.reports.size();
        // This debug line is below the report level, so the only new report should be the
        // global-config dot. The 300 ms pause lets any extra report arrive before the exact count
        // is checked.
        SDKLog.d("ChatDot", "below the report level");
        ChatDot.chatDotGlobalConfig(408);
        waitUntil(reportsBeyond(reports));
        Thread.sleep(300);
        assertEquals(reports + 1, LogService.reports.size());
        JSONObject report = new JSONObject(LogService.reports.get(reports));
        assertEquals("ChatDot", report.getString("key"));
        // The report is JSON whose key is the tag and whose value is the dot's text with the error
        // code.
        assertEquals("globalConfig errCode:408", report.getString("value"));
    }

    @Test
    public void theGamesTranslationComesBackToItByItsTags() throws Exception {
        // The default document is parsed first so that the translation config exists.
        assertTrue(BaseConfigImpl.parseConfig(new JSONObject(ChatConfigService.DEFAULT_DOCUMENT)));
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.translate("hello there", "chat-1", "tag-9");
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The game receives the chat id and tag unchanged, followed by the translated text
                // and its language.
                return Native.translations.contains("chat-1,tag-9,[en] hello there,en");
            }
        });
    }
}
