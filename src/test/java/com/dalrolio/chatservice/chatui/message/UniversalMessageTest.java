/*
 * Exercises the universal message format that a MsgItem carries as JSON in attachmentId. Before
 * each test both format switches are turned on, and most tests place one message in the kingdom
 * channel, open ChatActivity from the game and inspect the spans of the rendered row. Clicks are
 * driven by calling onClick on a MessageClickSpan found by its exact range. Their effects are read
 * from Native.received, the next started activity, the hasClicked flag written back into
 * attachmentId, and LogService reports. The other tests call CommonMessage.parse and
 * MessageExtra.parse directly to check the title, countdown, background, stored-back form, literal
 * dollar signs and empty or malformed input.
 */
package com.dalrolio.chatservice.chatui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolio.chatservice.ChatServiceTestSupport;
import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.chatui.webview.WebViewActivity;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.chatservice.view.ChatActivity;
import com.melvetra.realm.RealmGameActivity;

import org.cocos2dx.ext.Native;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameservices.LogService;

/** The server's universal (post 39/40) message format: shown styled on the chat screen, its words clickable to the game or a web page. */
@RunWith(RobolectricTestRunner.class)
public class UniversalMessageTest extends ChatServiceTestSupport {
    /**
     * The {0} placeholder is filled by the first replaceWords entry, so the assertions expect "Win
     * 500 Gold at the Gate" to be shown.
     */
    private static final String CONTENT = "Win {0} at the Gate";
    /**
     * Set by receiveAndOpenChat; tests read its next started activity to see where a click led.
     */
    private ChatActivity chat;

    @Before
    public void formatSwitchesOn() throws Exception {
        // Both switches must be on before any message is rendered, so they are set before each
        // test through the same adapter entry point the game uses.
        engine(() -> {
            ECGNaviteAdapter.notifyUserSettingSwitchChange("ecg_universal_message_format_39_40", true);
            ECGNaviteAdapter.notifyUserSettingSwitchChange("ecg_universal_message_format_39_40_click", true);
        });
    }

    /**
     * gateClick is spliced in raw as the clickInfo of the "the Gate" special word, so callers pass
     * either a JSON object literal or "null". recordClickStatu 1 is the setting under which the
     * first test expects a clicked message to turn clickedTextColor and ignore a second click.
     * endTime is the current time plus 600 seconds, so the parsed countdown is just under ten
     * minutes, which the parse test checks as 590 to 600.
     */
    private static String extra(String gateClick) {
        return "{\"sourceType\":2,\"recordClickStatu\":1,\"isSelfCanClick\":0,"
                + "\"titleInfo\":{\"content\":\"9900283\",\"contentType\":2,\"textColor\":\"#FFCC00\"},"
                + "\"contentInfo\":{\"textColor\":\"#00FF00\",\"clickedTextColor\":\"#808080\",\"clickInfo\":{\"jumpType\":1,\"param\":\"openCastle\"},"
                + "\"specialWords\":[{\"content\":\"the Gate\",\"color\":\"#FF0000\",\"clickInfo\":" + gateClick + "}],"
                + "\"replaceWords\":[{\"content\":\"500 Gold\",\"color\":\"#FFD700\"}]},"
                + "\"endTimeInfo\":{\"endTime\":" + (TimeManager.getInstance().getCurrentTime() + 600) + ",\"textColor\":\"#FF0000\"}}";
    }

    /** A message the server sent to the kingdom channel, then the chat screen opened from the game on it. */
    private MsgItem receiveAndOpenChat(String format) {
        ChatChannel country = ChannelManager.getInstance().getCountryChannel();
        MsgItem item = new MsgItem();
        item.uid = "herald";
        item.name = "Herald";
        item.post = 39;
        item.msg = CONTENT;
        item.attachmentId = format;
        item.createTime = TimeManager.getInstance().getCurrentTime();
        item.chatChannel = country;
        // Clearing the list makes this item the only message, so it sits at adapter position 0,
        // which row() reads.
        country.msgList.clear();
        country.msgList.add(item);
        country.refreshRenderData();
        // showChatActivity only records an intent on the game activity; buildActivity with that
        // intent then creates and sets up the ChatActivity, so its fragment and list exist for
        // row().
        ServiceInterface.showChatActivity(game, 0, false);
        chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        return item;
    }

    private TextView row() {
        // Each call asks the adapter for position 0 with no recycled view, so the row is rendered
        // fresh from the item's current state. That is why the first test calls row() again after
        // the click.
        ListView list = ChatServiceController.getChatFragment().getCurrentChannel().messagesListView;
        return (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.messageText);
    }

    /** The click span that covers exactly this word. */
    private static MessageClickSpan clickOn(Spannable text, String word) {
        // indexOf finds the first occurrence of the word. Of the spans overlapping that range,
        // only one with identical start and end is accepted. For the whole text, this selects the
        // whole-content or whole-message span rather than the narrower span on "the Gate". A
        // missing span fails the test with an AssertionError.
        int start = text.toString().indexOf(word);
        for (MessageClickSpan span : text.getSpans(start, start + word.length(), MessageClickSpan.class))
            if (text.getSpanStart(span) == start && text.getSpanEnd(span) == start + word.length()) return span;
        throw new AssertionError("no click span on " + word);
    }

    private static int colorAt(Spannable text, String word) {
        int start = text.toString().indexOf(word);
        // Only spans over the word's first character are fetched, and the last one returned wins.
        // For "the Gate" this is expected to be the word's own #FF0000 rather than the content's
        // #00FF00 that also covers it.
        ForegroundColorSpan[] spans = text.getSpans(start, start + 1, ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }

    @Test
    public void aUniversalMessageShowsStyledAndItsWordGoesToTheGameOnce() throws Exception {
        MsgItem item = receiveAndOpenChat(extra("{\"jumpType\":1,\"param\":\"gotoGate\"}"));
        TextView text = row();
        Spannable shown = (Spannable) text.getText();
        assertEquals("Win 500 Gold at the Gate", shown.toString());
        assertEquals(Color.parseColor("#FF0000"), colorAt(shown, "the Gate"));
        assertEquals(Color.parseColor("#FFD700"), colorAt(shown, "500 Gold"));
        assertEquals(Color.parseColor("#00FF00"), colorAt(shown, "Win"));

        // The word's jumpType 1 click should tell the game to run gotoGate after resuming, bring
        // RealmGameActivity forward and mark the stored JSON with hasClicked 1.
        clickOn(shown, "the Gate").onClick(text);
        assertTrue(Native.received.contains("setActionAfterResume:commonMessageClick,,,gotoGate,true"));
        assertEquals(RealmGameActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, new JSONObject(item.attachmentId).getInt("hasClicked"));

        // Cleared so that the isEmpty check below sees only what the second click sends.
        Native.received.clear();
        shown = (Spannable) row().getText();
        assertEquals(Color.parseColor("#808080"), colorAt(shown, "Win"));
        clickOn(shown, "Win 500 Gold at the Gate").onClick(text);
        assertTrue(Native.received.isEmpty()); // a clicked message that records its click goes once
    }

    @Test
    public void theWholeMessageShowsItsBackgroundAndItsClickGoesToTheGame() throws Exception {
        // The special word gets a "null" clickInfo, and the top level gains a background and its
        // own clickInfo. Removing the content's clickInfo on the next line leaves the
        // whole-message click as the only span spanning the entire text.
        JSONObject format = new JSONObject(extra("null")).put("backGroundColor", "#223344")
                .put("clickInfo", new JSONObject().put("jumpType", 1).put("param", "wholeBanner"));
        format.getJSONObject("contentInfo").remove("clickInfo");
        receiveAndOpenChat(format.toString());
        TextView text = row();
        Spannable shown = (Spannable) text.getText();
        assertEquals("Win 500 Gold at the Gate", shown.toString());
        // The first background span over the text must carry the top-level backGroundColor.
        assertEquals(Color.parseColor("#223344"), shown.getSpans(0, shown.length(), BackgroundColorSpan.class)[0].getBackgroundColor());
        clickOn(shown, "Win 500 Gold at the Gate").onClick(text);
        assertTrue(Native.received.contains("setActionAfterResume:commonMessageClick,,,wholeBanner,true"));
    }

    @Test
    public void aWordWithALinkOpensTheWebPageWithThePlayersParametersAndReportsTheClick() throws Exception {
        // The answer is substituted for the {WebActivityManager.getUrlParams} token in jumpUrl, so
        // the page must load with "uid=7&server=3" appended.
        Native.answer("getWebViewActivityCenterPlayerParam", "uid=7&server=3");
        receiveAndOpenChat(extra("{\"jumpType\":2,\"jumpUrl\":\"https://news.example/event?{WebActivityManager.getUrlParams}\"}"));
        TextView text = row();
        clickOn((Spannable) text.getText(), "the Gate").onClick(text);
        // Reset right after the click so that later tests do not receive this answer.
        Native.answer("getWebViewActivityCenterPlayerParam", null);

        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(R.anim.in_from_right, shadowOf(chat).getPendingTransitionEnterAnimationResourceId());
        // The recorded intent is turned into a real WebViewActivity so that the URL its WebView
        // loads and its JavaScript setting can be checked.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = views(web.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals("https://news.example/event?uid=7&server=3", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // The click report arrives asynchronously, so the test polls. The slash is escaped because
        // the report text is JSON in which "/" appears as "\/".
        waitUntil(() -> LogService.reports.toString().contains("ECGClickPost3940") && LogService.reports.toString().contains("news.example\\/event"));
    }

    @Test
    public void eachSectionOfTheFormatIsParsedAndTheWholeMessageTakesItsBackgroundAndClick() throws Exception {
        JSONObject extra = new JSONObject(extra("{\"jumpType\":1,\"param\":\"gotoGate\"}"))
                .put("backGroundColor", "#112233").put("clickInfo", new JSONObject().put("jumpType", 1).put("param", "whole"));
        // channelType and channelId come from the outer JSON, while the text, spans and extra come
        // from the nested "extra" object.
        CommonMessage message = CommonMessage.parse(new JSONObject().put("channelType", 1).put("channelId", "a1")
                .put("content", CONTENT).put("post", 40).put("extra", extra).toString());
        assertEquals(1, message.getChannelType());
        assertEquals("a1", message.getChannelId());
        Spannable whole = message.getMessage();
        assertEquals("Win 500 Gold at the Gate", whole.toString());
        assertEquals(Color.parseColor("#112233"), whole.getSpans(0, 1, BackgroundColorSpan.class)[0].getBackgroundColor());
        assertEquals(3, whole.getSpans(0, whole.length(), MessageClickSpan.class).length); // the content's, the word's, the whole message's

        MessageExtra parsed = message.getExtra();
        assertEquals("Win 500 Gold at the Gate", parsed.getContent());
        // With contentType 2, the title's content is looked up as a language key rather than shown
        // as written.
        assertEquals(LanguageManager.getLangByKey("9900283"), parsed.getTitle());
        assertEquals(Color.parseColor("#FFCC00"), parsed.getTitleSpan(false).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        assertTrue(parsed.isSupportExpire());
        assertTrue(parsed.getExpireDuration() > 590 && parsed.getExpireDuration() <= 600);
        // Under an hour remains, so the countdown text starts with a zero hour field.
        assertTrue(parsed.getExpireSpan().toString().startsWith("00:"));

        // Stored back after a click, the message keeps its own background and click.
        MsgItem item = new MsgItem();
        item.post = 40;
        item.msg = "Rally at dawn";
        // The extra is serialised with toJson(true) and attached to a new item whose text contains
        // none of the special words, as it would be stored after a click.
        item.attachmentId = parsed.toJson(true).toString();
        SpannableStringBuilder again = new SpannableStringBuilder(item.msg);
        // appendSpan applies the stored extra to that text; the assertions expect exactly one
        // background span and one click span, which come from the whole-message settings.
        item.getMessageExtra().appendSpan(item.msg, false, again);
        assertEquals(1, again.getSpans(0, again.length(), BackgroundColorSpan.class).length);
        assertEquals(1, again.getSpans(0, again.length(), MessageClickSpan.class).length);
    }

    @Test
    public void aReplaceWordWithADollarSignIsShownAsItIs() throws Exception {
        JSONObject extra = new JSONObject(extra("{\"jumpType\":1,\"param\":\"gotoGate\"}"));
        // In java.util.regex replacement strings "$" starts a group reference, so this checks that
        // the replace word is inserted literally as "Win $5 Gold at the Gate".
        extra.getJSONObject("contentInfo").getJSONArray("replaceWords").getJSONObject(0).put("content", "$5 Gold");
        CommonMessage message = CommonMessage.parse(new JSONObject().put("content", CONTENT).put("post", 39).put("extra", extra).toString());
        assertEquals("Win $5 Gold at the Gate", message.getMessage().toString());
    }

    @Test
    public void aCountdownOfMoreThanADayShowsAllItsHours() throws Exception {
        JSONObject extra = new JSONObject(extra("{\"jumpType\":1,\"param\":\"gotoGate\"}"));
        // Thirty days plus 60 seconds is 720 hours and one minute, so the hour field must read 720
        // instead of wrapping at 24 or switching to days.
        extra.getJSONObject("endTimeInfo").put("endTime", TimeManager.getInstance().getCurrentTime() + 30 * 24 * 3600 + 60);
        assertTrue(MessageExtra.parse(extra).getExpireSpan().toString().startsWith("720:0"));
    }

    @Test
    public void anEmptyOrMalformedExtraLeavesThePlainText() {
        // Empty input to CommonMessage.parse and unparseable input to MessageExtra.parse both
        // return null rather than throwing.
        assertNull(CommonMessage.parse(""));
        assertNull(MessageExtra.parse("{not json"));
        // For an empty, malformed or null attachmentId, the span is the plain msg, and
        // getMessageExtra still returns an object that reports no expiry.
        for (String extra : new String[] {"", "{not json", null}) {
            MsgItem item = new MsgItem();
            item.post = 39;
            item.msg = "Plain words";
            item.attachmentId = extra;
            assertEquals("Plain words", CommonMessageHelper.getMessageSpan(item).toString());
            assertFalse(item.getMessageExtra().isSupportExpire());
        }
    }
}
