/*
 * Tests how special message rows draw on the main screen: rally and share cards built from a
 * post's attachment JSON, member-attribute rows that expand, an avatar tap passed on to the game,
 * and a bubble background taken from image bytes published to the asset service. Each test posts
 * to the server before mainScreen opens, then waits both for layout and for the row to be shown.
 * card finds a shown build-up row by the content text.
 */
package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.StateListDrawable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.view.MessageAttributeItemView;
import com.dalrolio.ecg.chatui.view.MessageBuildUpItemView;

import org.cocos2dx.ext.Native;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import gameservices.AssetService;

/** Job 9: rally and game-share cards, member attributes, avatars that open the player, bubbles from the CDN. */
@RunWith(RobolectricTestRunner.class)
public class MessageRowsTest extends ConversationTestSupport {
    private static MessageBuildUpItemView card(ChatMainActivity main, String content) {
        // The first shown build-up row whose content contains the text is returned, or null if
        // none is shown yet; the waits poll until it is there.
        for (MessageBuildUpItemView row : shown(root(main), MessageBuildUpItemView.class))
            if (text(row, R.id.ecg_chatui_chat_message_content).contains(content)) return row;
        return null;
    }

    @Test
    public void rallyAndGameShareCardsShowTitleContentAndTimeLeft() throws Exception {
        // Build-up cards are drawn only while this switch is on; the finally block turns it off.
        SwitchManager.setNativeSwitch("ecg_opt_build_up_message_show", true);
        try {
            // The end time is one hour from now on the chat's own clock, so the card's tip shows
            // the time that is left.
            int end = TimeManager.getInstance().getCurrentTime() + 3600;
            // The rally card's attachment gives the names to mark (msgarr), the end time and a
            // team id.
            server.post("country", "u2", "Bram", "Bram calls a rally", 31, "attachmentId",
                    "{\"msgarr\":[\"Bram\"],\"endTime\":" + end + ",\"teamUuid\":\"t1\"}");
            server.post("country", "u3", "Cora", "Cora found the gate", 41, "attachmentId",
                    "{\"titleInfo\":{\"content\":\"9900283\",\"contentType\":2},\"endTimeInfo\":{\"endTime\":" + end + "}}");
            ChatMainActivity main = mainScreen();
            waitUntil(() -> layout(main) && card(main, "Cora found the gate") != null && card(main, "Bram calls a rally") != null);

            MessageBuildUpItemView rally = card(main, "Bram calls a rally");
            assertEquals("Rally", text(rally, R.id.ecg_chatui_chat_message_content_title));
            // The tip counts down from one hour; a second can pass between the post and the
            // drawing, so 01:00:00 and 00:59:ss are both accepted.
            assertTrue(text(rally, R.id.ecg_chatui_chat_message_content_tip).matches("(00:59:\\d\\d|01:00:00)"));
            Spanned content = (Spanned) ((TextView) rally.findViewById(R.id.ecg_chatui_chat_message_content)).getText();
            // Only the name listed in msgarr is underlined, which makes one span covering "Bram".
            UnderlineSpan[] names = content.getSpans(0, content.length(), UnderlineSpan.class);
            assertEquals(1, names.length);
            assertEquals("Bram", content.subSequence(content.getSpanStart(names[0]), content.getSpanEnd(names[0])).toString());

            MessageBuildUpItemView share = card(main, "Cora found the gate");
            // The share card's title comes from its titleInfo, not from the post text.
            assertEquals("Lord Showdown", text(share, R.id.ecg_chatui_chat_message_content_title));
        } finally {
            SwitchManager.setNativeSwitch("ecg_opt_build_up_message_show", false);
        }
    }

    @Test
    public void memberAttributesExpandAndAnAvatarOpensThePlayerInTheGame() throws Exception {
        // The attribute attachment holds a title and two name/value pairs.
        server.post("country", "u2", "Bram", "attributes", 200, "attachmentId",
                "{\"title\":\"164322\",\"attrs\":[{\"name\":\"105300\",\"value\":\"3\"},{\"name\":\"115000\",\"value\":\"Wolves\"}]}");
        ChatMainActivity main = mainScreen();
        waitUntil(() -> layout(main) && !shown(root(main), MessageAttributeItemView.class).isEmpty());
        MessageAttributeItemView row = shown(root(main), MessageAttributeItemView.class).get(0);
        assertEquals("Chat", text(row, R.id.ecg_chatui_chat_message_attribute_title));
        // Collapsed, the row shows only the first attribute; the button expands it to all of them,
        // one per line.
        assertEquals("Kingdom: 3", text(row, R.id.ecg_chatui_chat_message_attribute_text));
        row.findViewById(R.id.ecg_chatui_chat_message_attribute_button).performClick();
        assertEquals("Kingdom: 3\nAlliance: Wolves", text(row, R.id.ecg_chatui_chat_message_attribute_text));

        // A tap on the avatar asks the game to show the player, by uid and name, once it resumes.
        row.findViewById(R.id.ecg_chatui_avater_container).performClick();
        assertTrue(Native.received.contains("setActionAfterResume:showPlayerInfo,u2,Bram,,true"));
    }

    /** A nine-patch as drawn: a 1-pixel border marking the middle as the part that stretches. */
    private static byte[] ninePatch(int color) throws Exception {
        // The 12 by 12 image is transparent except for its 10 by 10 middle in the given colour and
        // black markers at pixels 4 to 7 of the top row and the left column, which mark the
        // stretchable band in each direction.
        BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
        for (int x = 1; x < 11; x++) for (int y = 1; y < 11; y++) image.setRGB(x, y, color);
        for (int i = 4; i < 8; i++) {
            image.setRGB(i, 0, 0xFF000000);
            image.setRGB(0, i, 0xFF000000);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    @Test
    public void aSendersOwnBubbleComesFromTheGamesCdn() throws Exception {
        // The bubble number in the file names matches the chatBg value of 16 in the post, with one
        // image for the normal state and one for the pressed state.
        AssetService.publish("/100001/chat_bubble_16_normal.9.png", ninePatch(0xFFC89E82));
        AssetService.publish("/100001/chat_bubble_16_pressed.9.png", ninePatch(0xFF8A6A50));
        server.post("country", "u2", "Bram", "my own bubble", 0, "chatBg", 16L);
        ChatMainActivity main = mainScreen();
        // The background turns into a StateListDrawable only once both images have been downloaded
        // and loaded.
        waitUntil(() -> layout(main) && row(main, "my own bubble") != null
                && row(main, "my own bubble").getContainer().getBackground() instanceof StateListDrawable);
        // The text colour is expected to equal the normal image's fill colour.
        assertEquals(0xffc89e82, row(main, "my own bubble").getContentView().getCurrentTextColor());
    }
}
