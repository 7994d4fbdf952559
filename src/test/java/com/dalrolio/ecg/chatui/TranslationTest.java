/*
 * Checks translation of kingdom chat rows. The first test waits for a translate URL and turns the
 * translate switch on. It then taps a received row's translate control, expects the translated
 * text and its tip, and taps again to get the original back. The second test posts four messages
 * and installs an auto-translate config capped at two. It runs the helper once over the shown list
 * and counts how many messages gained a translation. The switch and the earlier config are
 * restored in finally.
 */
package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrolio.chatservice.config.AutoTranslateConfig;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.helper.AutoTranslateHelper;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.view.MessageTextItemView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: a tapped translation shows with its tip and taps back; automatic translation takes at most maxCount at once. */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest extends ConversationTestSupport {
    @Test
    public void aTappedTranslationShowsWithItsTipAndATapShowsTheOriginalAgain() throws Exception {
        // A tap made before the config holds a URL would have nowhere to send the text, so the
        // test waits for one first.
        waitUntil(() -> !ConfigManager.getInstance().getAutoTranslateConfig().getTranslateUrl().isEmpty());
        SwitchManager.setNativeSwitch("ecg_chat_translate", true);
        server.post("country", "u2", "Bram", "schöne grüße");
        ChatMainActivity main = mainScreen();
        waitUntil(() -> layout(main) && row(main, "schöne grüße") != null);
        MessageTextItemView row = row(main, "schöne grüße");
        View translate = row.findViewById(R.id.ecg_chatui_chat_message_translate);
        assertEquals(View.VISIBLE, translate.getVisibility());
        translate.performClick();
        String language = com.dalrolio.chatservice.model.ConfigManager.getInstance().gameLang;
        // The translation comes back as the original text with the game language in brackets in
        // front, for example '[en] schöne grüße' when gameLang is en.
        waitUntil(() -> row.getContentView().getText().toString().equals("[" + language + "] schöne grüße"));
        assertEquals("Translated from und ", text(row, R.id.ecg_chatui_chat_message_translate_tip));
        translate.performClick();
        assertEquals("schöne grüße", row.getContentView().getText().toString());
        // Showing the original again also hides the tip.
        assertEquals(View.GONE, row.findViewById(R.id.ecg_chatui_chat_message_translate_tip).getVisibility());
        // Turned back off so that later tests see translation off.
        SwitchManager.setNativeSwitch("ecg_chat_translate", false);
    }

    @Test
    public void automaticTranslationTakesAtMostTheConfiguredCountOfShownMessages() throws Exception {
        for (int i = 0; i < 4; i++) server.post("country", "u2", "Bram", "auto " + i);
        ChatMainActivity main = mainScreen();
        waitUntil(() -> layout(main) && row(main, "auto 3") != null);
        // Earlier tests share this channel and may already have translated messages, so the cap is
        // checked as a difference from this count.
        int before = translated();
        AutoTranslateConfig config = ConfigManager.getInstance().getAutoTranslateConfig();
        SwitchManager.setNativeSwitch("ecg_chat_auto_translate", true);
        // A maxCount of 2, below the four posted messages, is what makes the cap visible.
        ConfigManager.getInstance().setAutoTranslateConfig(AutoTranslateConfig.parse(new JSONObject(
                "{\"autoTranslate\":{\"url\":\"https://translate.example/api/translate\",\"channelType\":[0],\"maxCount\":2}}")));
        try {
            RecyclerView list = shown(root(main), RecyclerView.class).get(0);
            // Runs a single automatic pass over the shown list with its adapter.
            AutoTranslateHelper.translate(1, null, list, (ChatAdapter) list.getAdapter());
            waitUntil(() -> translated() == before + 2);
            // The extra half second lets late translations land, so the check below would catch a
            // pass that went past two.
            Thread.sleep(500);
            assertEquals(before + 2, translated());
        } finally {
            SwitchManager.setNativeSwitch("ecg_chat_auto_translate", false);
            // Puts back the config that was in place before the test.
            ConfigManager.getInstance().setAutoTranslateConfig(config);
        }
    }

    /**
     * Counts country-channel messages that carry a translation; only the count is compared, not
     * which messages were translated.
     */
    private static int translated() {
        int count = 0;
        for (MsgItem item : ChannelManager.getInstance().getCountryChannel().msgList) if (item.translateMsg != null) count++;
        return count;
    }
}
