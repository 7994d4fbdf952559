/*
 * Tests the text rules that message rows rely on, using wrapped MsgItems and no screen at all. It
 * covers coordinate links and the calls they make to the game, icons and coloured prefixes on
 * notices, the fallback for unknown post types, mention highlighting by stored position, and the
 * error tip that links to the name change. It also follows how InputAtTextView keeps mention
 * positions while text is edited and sent. render draws an item into a fresh TextView, and message
 * builds an item from u2, named Bram, with the given post type.
 */
package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.data.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;
import com.dalrolio.ecg.chatui.helper.MessageClickSpan;
import com.dalrolio.ecg.chatui.helper.TextMessageHelper;
import com.dalrolio.ecg.chatui.manager.MessageManager;
import com.dalrolio.ecg.chatui.utils.ErrorTipUtils;
import com.dalrolio.ecg.chatui.widget.InputAtTextView;

import org.cocos2dx.ext.Native;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The rendering rules the rows rest on (links, icons, mentions, previews) and the mention positions from input to text. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest extends ConversationTestSupport {
    private Spannable render(MsgItem item) {
        return TextMessageHelper.getText(game, new TextView(game), BaseMessage.wrap(item));
    }

    private static MsgItem message(int post, String text) {
        MsgItem item = new MsgItem("u2", false, false, 0, post, text, 0);
        item.name = "Bram";
        return item;
    }

    /** The coordinates each link of the text takes the player to. */
    private List<String> linksOf(String text) {
        // Native.received is cleared before each click, so each entry holds only its own link's
        // calls, written as "shown text=calls".
        Spanned shown = render(message(0, text));
        List<String> links = new ArrayList<String>();
        for (MessageClickSpan link : shown.getSpans(0, shown.length(), MessageClickSpan.class)) {
            Native.received.clear();
            link.onClick(new TextView(game));
            links.add(shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)) + "=" + Native.received);
        }
        return links;
    }

    @Test
    public void coordinatesBecomeLinksToTheGamesMapWhateverTheirSeparator() throws Exception {
        // "go 600:350 now" gives one link over "600:350", which asks the game to go to x 600, y
        // 350.
        assertEquals(Collections.singletonList("600:350=[setActionAfterResume:gotoCoordinate,600,350,,false]"), linksOf("go 600:350 now"));
        // A full-width colon followed by a space still makes a link.
        assertEquals(Collections.singletonList("600： 350=[setActionAfterResume:gotoCoordinate,600,350,,false]"), linksOf("600： 350"));
        // In "1201:5" the link covers only "201:5", so no more than three digits before the colon
        // join the link.
        assertEquals(Collections.singletonList("201:5=[setActionAfterResume:gotoCoordinate,201,5,,false]"), linksOf("1201:5"));
        assertEquals(2, linksOf("a 7:8 b 9:10").size());
        // A space before the colon means no link at all.
        assertTrue(linksOf("x 600 :350").isEmpty());
    }

    @Test
    public void noticesGetTheirIconsTwoColourNamesAndUnknownKindsAskForANewerGame() throws Exception {
        Spanned report = render(message(MsgItem.POST_BATTLE_REPORT, "Bram won"));
        assertEquals("1Bram won1", report.toString()); // the system icon before, the report's after
        // The battle report carries two image spans, whose placeholder characters make up the "1"s
        // around the text.
        assertEquals(2, report.getSpans(0, report.length(), ImageSpan.class).length);

        Spanned all = render(message(MsgItem.POST_ALLIANCE_ALL, "to the walls"));
        assertEquals("[All] to the walls", all.toString());
        ForegroundColorSpan[] colour = all.getSpans(0, all.length(), ForegroundColorSpan.class);
        assertEquals(1, colour.length);
        // Only the "[All]" prefix is coloured, in 0xFFFFC040.
        assertEquals(0xFFFFC040, colour[0].getForegroundColor());
        assertEquals("[All]", all.subSequence(all.getSpanStart(colour[0]), all.getSpanEnd(colour[0])).toString().trim());

        // An unknown post type, here 4242, gives a request to update the game, and an empty text
        // renders as null.
        assertEquals("Update the game to see this message.", render(message(4242, "?")).toString());
        assertNull(render(message(0, "")));
    }

    @Test
    public void aMentionIsHighlightedOnlyWhereItsPositionNamesIt() throws Exception {
        MsgItem item = message(0, "ok @Bram and @Cora");
        InputAtContent bram = new InputAtContent();
        bram.setAtNameText("@Bram");
        bram.setStartPos(3);
        InputAtContent cora = new InputAtContent();
        cora.setAtNameText("@Cora");
        cora.setStartPos(2); // not where the text has it
        item.inputAtList = Arrays.asList(bram, cora);
        // In "ok @Bram and @Cora", @Bram starts at 3 and is 5 long, giving a span from 3 to 8; the
        // text at 2 is not @Cora, so Cora gets no span.
        Spanned shown = render(item);
        ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(3, shown.getSpanStart(spans[0]));
        assertEquals(8, shown.getSpanEnd(spans[0]));
    }

    @Test
    public void aMessageRefusedForItsSendersNameTellsWhyAndLinksToTheNameChange() throws Exception {
        MsgItem item = message(0, "hi");
        item.isSelfMsg = true;
        item.sendState = 1;
        item.sendErrorCode = "E100195";
        // The sent message is the player's own, with a send state and an error code, so its tip
        // carries one link.
        Spannable tip = ErrorTipUtils.getErrorTip(BaseMessage.wrap(item));
        ClickableSpan[] links = tip.getSpans(0, tip.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        Native.received.clear();
        links[0].onClick(new TextView(game));
        // Clicking that link asks the game to open the name change.
        assertEquals(Collections.singletonList("setActionAfterResume:changeNickName,,,,false"), Native.received);
    }

    @Test
    public void mentionPositionsFollowTheTextFromTheInputToTheSentMessage() throws Exception {
        InputAtTextView input = new InputAtTextView(game);
        input.setText("@Bob hi @Al ");
        input.setData(new ArrayList<>());
        input.setInputAtList(Arrays.asList(new InputAtTextView.Entry(null, "Bob", 0), new InputAtTextView.Entry(null, "Al", 8)));
        // Deleting the space at 4 removes "@Bob " as a whole (0 to 5), so Al's start moves from 8
        // to 8 - 5 = 3.
        input.getText().delete(4, 5); // the space that ends a mention takes the mention with it
        assertEquals("hi @Al ", input.getText().toString());
        assertEquals(1, input.getAtList().getEntries().size());
        assertEquals(3, input.getAtList().getEntries().get(0).getStart());

        InputAtContent al = new InputAtContent();
        al.setUid("u4");
        al.setAtNameText("@Al");
        al.setStartPos(3);
        // getAtList turns stored mention data back into input entries, keeping the name and the
        // start.
        InputAtTextView.Entry restored = ChatUIHelper.getAtList(Collections.singletonList(al)).get(0);
        assertEquals("@Al", restored.getName());
        assertEquals(3, restored.getStart());

        InputAtContent cora = new InputAtContent();
        cora.setUid("u3");
        cora.setAtNameText("@Cora");
        cora.setStartPos(6);
        // In "hi\n\n\n @Cora" the mention starts at 6.
        MessageManager.getInstance().sendMessageWithAt(ChannelManager.getInstance().getCountryChannel(), "hi\n\n\n @Cora", Collections.singletonList(cora));
        waitUntil(() -> server.messages("country").size() == 1);
        Map<String, Object> sent = server.messages("country").get(0);
        assertEquals("hi\n @Cora", sent.get("msg")); // blank lines are one line break, and the mention moved with the text
        @SuppressWarnings("unchecked")
        Map<String, Object> at = ((List<Map<String, Object>>) sent.get("at")).get(0);
        // Collapsing the three line breaks to one shortens the text by 2, so the mention's start
        // moves from 6 to 4.
        assertEquals(4L, ((Number) at.get("startPos")).longValue());
    }

    @Test
    public void deletingTextThatCoversAMentionDropsTheMention() throws Exception {
        InputAtTextView input = new InputAtTextView(game);
        input.setText("hi @Al ");
        input.setData(new ArrayList<>());
        input.setInputAtList(Collections.singletonList(new InputAtTextView.Entry(null, "Al", 3)));
        // The deletion covers all seven characters, the mention included.
        input.getText().delete(0, 7); // all of it selected and deleted
        assertTrue(input.getAtList().isEmpty());
    }
}
