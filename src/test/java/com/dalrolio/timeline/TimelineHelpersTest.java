/*
 * Tests the timeline helpers on posts that pass through the Firebase database under Robolectric.
 * It covers the spans built from a post's theme and keywords and the screens their taps start,
 * post order, the copy and translate popup of ActionTextView, and VoteLayout's counts and icons.
 * Each post is written with setValue, read back by read() while waitUntil pumps until the listener
 * fires, and wrapped by TopicUtils.wrap, so items are built as the helpers receive them. The
 * translation test changes the shared ConfigManager.gameLang and restores it in a finally block.
 */
package com.dalrolio.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrolio.chatservice.ChatServiceTestSupport;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.timeline.manager.CommentManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.TopicCollect;
import com.dalrolio.timeline.utils.SpanHelper;
import com.dalrolio.timeline.utils.TopicUtils;
import com.dalrolio.timeline.utils.TranslateUtils;
import com.dalrolio.timeline.view.AvatarSelectActivity;
import com.dalrolio.timeline.view.MyTimelineActivity;
import com.dalrolio.timeline.view.VoteLayout;
import com.dalrolio.timeline.widget.ActionTextView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;


/** The timeline's helpers on posts read from the database: spans and their taps, order, translation, votes. */
@RunWith(RobolectricTestRunner.class)
public class TimelineHelpersTest extends ChatServiceTestSupport {

    /**
     * Builds a map from alternating key and value arguments, so node("a", 1, "b", 2) gives {a=1,
     * b=2}; keys must be Strings, a repeated key keeps its last value, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> node(Object... pairs) {
        Map<String, Object> node = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) node.put((String) pairs[i], pairs[i + 1]);
        return node;
    }

    /**
     * Registers a one-shot listener and waits until it has stored a snapshot; the AtomicReference
     * carries the value from the callback to the waiting code. onCancelled stores nothing, so a
     * cancelled read leaves the reference null and the wait does not end on its own.
     */
    private static DataSnapshot read(String path) throws Exception {
        final AtomicReference<DataSnapshot> read = new AtomicReference<DataSnapshot>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read.set(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitUntil(() -> read.get() != null);
        return read.get();
    }

    /**
     * Writes the post under helper_topics/<id>, then reads the whole helper_topics node and
     * returns the wrapped item with that id, so earlier posts of the same test are wrapped again
     * too. The keywords' canClickVersion values, 0.9 and 1.10.0, fall on either side of the 1.9.0
     * that the span test sets.
     */
    private static TimelineItem post(String id, String text, long createTime) throws Exception {
        FirebaseDatabase.getInstance().getReference("helper_topics/" + id).setValue(node("text", text,
                "createUid", "u-2", "createTime", createTime,
                "theme", node("id", "t1", "text", "#Siege#", "textColor", "#C62828", "backgroundColor", "#FFEBEE"),
                "specialText", Arrays.asList(node("text", "siege", "textColor", "#1565C0", "textBold", true,
                        "underlineColor", "#000000", "canClickVersion", "0.9"),
                        node("text", "dawn", "underlineBold", true, "canClickVersion", "1.10.0"))));
        for (TimelineItem item : TopicUtils.wrap(read("helper_topics"))) {
            if (item.getId().equals(id)) return item;
        }
        throw new AssertionError(id);
    }

    /**
     * Returns the spans of that type that overlap the one character at index at.
     */
    private static <T> List<T> spans(SpannableStringBuilder text, int at, Class<T> type) {
        return Arrays.asList(text.getSpans(at, at + 1, type));
    }

    @Test
    public void postTextHasItsThemePrefixStyledKeywordsAndTheirTaps() throws Exception {
        // With versionName 1.9.0, siege (from 0.9) gets a tap and dawn (from 1.10.0) does not; the
        // dawn check holds only if versions compare by number, since as plain strings 1.10.0 sorts
        // before 1.9.0.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionName = "1.9.0";
        TimelineItem item = post("p1", "Join the siege at dawn, the siege!", 100);
        SpannableStringBuilder text = item.getTextSpan();
        assertNotSame(text, item.getTextSpan()); // a new builder each time
        // The theme text goes before the body with no separator, so every body offset moves by 7,
        // the length of #Siege#.
        assertEquals("#Siege#Join the siege at dawn, the siege!", text.toString());
        assertEquals(0xFFC62828, spans(text, 0, ForegroundColorSpan.class).get(0).getForegroundColor());
        assertEquals(1, spans(text, 0, BackgroundColorSpan.class).size());
        // indexOf is case-sensitive, so #Siege# is not matched: siege is found at 16 and 35 and
        // dawn at 25, that is body offsets 9, 28 and 18 plus the 7-character prefix.
        int siege = text.toString().indexOf("siege"), last = text.toString().lastIndexOf("siege"), dawn = text.toString().indexOf("dawn");
        // Both matches carry the keyword's color, bold style and underline, so styling is applied
        // to every occurrence, not just the first.
        for (int at : new int[]{siege, last}) {
            assertEquals(0xFF1565C0, spans(text, at, ForegroundColorSpan.class).get(0).getForegroundColor());
            assertEquals(1, spans(text, at, StyleSpan.class).size());
            assertEquals(1, spans(text, at, SpanHelper.UnderlineColorText.class).size());
        }
        assertEquals(1, spans(text, dawn, SpanHelper.UnderlineColorText.class).size());
        assertTrue(spans(text, dawn, ClickableSpan.class).isEmpty()); // clickable only from version 1.10.0 on

        TextView view = new TextView(game);
        // The clickable span at offset 0 belongs to the theme and starts MyTimelineActivity, while
        // a keyword tap starts AvatarSelectActivity; getNextStartedActivity removes each intent as
        // it is read, so each check sees only its own tap.
        spans(text, 0, ClickableSpan.class).get(0).onClick(view);
        assertEquals(MyTimelineActivity.class.getName(), shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());
        spans(text, siege, ClickableSpan.class).get(0).onClick(view);
        assertEquals(AvatarSelectActivity.class.getName(), shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postsSortByCollectTimeThenUncollectedOrByCreationTime() throws Exception {
        List<TimelineItem> posts = new ArrayList<TimelineItem>(Arrays.asList(post("a", "A", 100), post("b", "B", 300), post("c", "C", 200)));
        TopicUtils.sortTopicCollects(posts, new HashMap<String, TopicCollect>());
        // With no collects, posts order by createTime from newest: b (300), c (200), a (100).
        assertEquals("b,c,a", ids(posts));
        // The Java List is stored as a node with children 0, 1 and 2; the third entry has a time
        // but no topicId.
        FirebaseDatabase.getInstance().getReference("collects/u-1").setValue(Arrays.asList(
                node("topicId", "a", "time", 50), node("topicId", "c", "time", 10), node("time", 99)));
        List<TopicCollect> collects = TopicUtils.wrapTopicCollects(read("collects/u-1"));
        assertEquals(3, collects.size());
        TopicUtils.sortTopicCollects(posts, TopicUtils.wrapCollectMap(collects)); // the one without a topic is left out
        // Collected posts come first, latest collect time first (a at 50, then c at 10), then the
        // uncollected b.
        assertEquals("a,c,b", ids(posts));
        assertTrue(TopicUtils.wrap(read("no_such_node")).isEmpty());
    }

    private static String ids(List<TimelineItem> posts) {
        StringBuilder ids = new StringBuilder();
        for (TimelineItem post : posts) ids.append(ids.length() > 0 ? "," : "").append(post.getId());
        return ids.toString();
    }

    /**
     * Long-clicks the view, then reads the latest popup's content as a row of Buttons and returns
     * their labels in order.
     */
    private static List<String> actions(ActionTextView view) {
        view.performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> actions = new ArrayList<String>();
        ViewGroup row = (ViewGroup) popup.getContentView();
        for (int i = 0; i < row.getChildCount(); i++) actions.add(((Button) row.getChildAt(i)).getText().toString());
        return actions;
    }

    private static void tap(String action) {
        ViewGroup row = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((Button) row.getChildAt(i)).getText().toString().equals(action)) row.getChildAt(i).performClick();
        }
    }

    @Test
    public void copyAndTranslatePopUpShowsTheTranslationOnce() throws Exception {
        UserManager.getInstance().currentUserId = "u-1";
        freshChatService();
        engine(() -> ECGNaviteAdapter.initSwitch(game)); // the chat service starts and fetches its config (the translation service)
        // Two ConfigManager classes are in use: this fully named one holds the fetched translation
        // config and the wait ends once its translate URL is not empty, while the imported model
        // ConfigManager holds gameLang.
        waitUntil(() -> !com.dalrolio.chatservice.config.ConfigManager.getInstance().getAutoTranslateConfig().getTranslateUrl().isEmpty());
        engine(() -> ECGNaviteAdapter.setTimeLineDisable(false, false)); // copy and translate on
        String gameLang = ConfigManager.getInstance().gameLang;
        ConfigManager.getInstance().gameLang = "fr";
        try {
            // The finally block restores gameLang even when an assertion fails, since the
            // singleton is shared with later code.
            translateAndCopy();
        } finally {
            ConfigManager.getInstance().gameLang = gameLang;
        }
    }

    private void translateAndCopy() throws Exception {
        TimelineItem item = post("t", "Hold the gate", 100);
        ActionTextView view = new ActionTextView(game);
        game.addContentView(view, new ViewGroup.LayoutParams(400, 100)); // shown, as in a post's row
        TranslateUtils.setActionQuick(game, view, item);
        assertEquals(Arrays.asList("Copy", "Translate"), actions(view));
        tap("Translate");
        // The original with its theme prefix, a blank line, the translation, a blank line, then a
        // line naming the source language.
        String translated = "#Siege#Hold the gate\n\n[fr] #Siege#Hold the gate\n\nTranslated from English";
        waitUntil(() -> view.getText().toString().equals(translated));
        assertEquals(Arrays.asList("Copy"), actions(view));

        // Shown again, the cached translation is there at once, once, and translate is not offered.
        ActionTextView again = new ActionTextView(game);
        TranslateUtils.setActionQuick(game, again, item);
        assertEquals(translated, again.getText().toString());
        assertEquals(Arrays.asList("Copy"), actions(again));
        tap("Copy");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the original text with its theme prefix on the clipboard, without the
        // translation the view shows.
        assertEquals("#Siege#Hold the gate", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The player's own comment is not offered for translation.
        ActionTextView own = new ActionTextView(game);
        TranslateUtils.setActionQuick(game, own, new CommentItem("c9", "u-1", "My words", null, 0, 0));
        assertEquals(Arrays.asList("Copy"), actions(own));
        // Tags compare without regard to case or to - versus _, and zh-Hans matches zh-CN, while
        // zh-CN and zh-TW stay different.
        assertTrue(TranslateUtils.isSameLang("zh-Hans", "ZH_cn"));
        assertFalse(TranslateUtils.isSameLang("zh-CN", "zh-TW"));
    }

    /**
     * getCompoundDrawables returns left, top, right and bottom, so index 0 is the left icon; its
     * shadow gives the resource it was loaded from.
     */
    private static int icon(TextView view) {
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void voteCountsAndIconsFollowTheLocalVoteState() {
        Context context = RuntimeEnvironment.getApplication();
        VoteLayout votes = new VoteLayout(context);
        TextView up = (TextView) ((ViewGroup) votes.getChildAt(0)).getChildAt(0);
        TextView down = (TextView) ((ViewGroup) votes.getChildAt(1)).getChildAt(0);
        // The vote for c1 is stored before update reads it: 1 marks the up vote as given, so up
        // shows haslike and down shows unvote.
        CommentManager.setVote(context, "c1", 1);
        votes.update(new CommentItem("c1", "u-2", "Nice", null, 5, 2));
        assertEquals("5", up.getText().toString());
        assertEquals("2", down.getText().toString());
        assertEquals(R.drawable.haslike, icon(up));
        assertEquals(R.drawable.unvote, icon(down));

        final List<String> clicks = new ArrayList<String>();
        // Each callback gets whether its side was voted before the click; onDownVoteClick stores
        // -1.
        votes.setListener(new VoteLayout.Listener() {
            @Override
            public void onUpVoteClick(boolean before) {
                clicks.add("up:" + before);
            }

            @Override
            public void onDownVoteClick(boolean before) {
                clicks.add("down:" + before);
                CommentManager.setVote(context, "c1", -1);
            }
        });
        up.performClick();
        down.performClick();
        assertEquals(Arrays.asList("up:true", "down:false"), clicks);
        // After the down click the icons show like and hasunvote, so the layout redraws from the
        // stored vote after the listener has stored -1.
        assertEquals(R.drawable.like, icon(up));
        assertEquals(R.drawable.hasunvote, icon(down));
    }
}
