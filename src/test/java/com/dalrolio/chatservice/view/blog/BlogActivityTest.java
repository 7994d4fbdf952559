/*
 * Opens BlogActivity over the BlogService posts and checks, through the RecyclerView adapter and
 * touch gestures on the refresh layout, how the blog pages, refreshes, likes and opens a post.
 * openBlog fills the service and waits for the first 20 rows before every test. row binds a fresh
 * view holder at any position, so text can be read without scrolling the list. A like is checked
 * on the row's counter, on the post's likers in BlogService and in a per-user preference set, and
 * then again on BlogContentActivity, which can take the like back.
 */
package com.dalrolio.chatservice.view.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrolio.chatservice.ChatServiceTestSupport;
import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.util.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import gameservices.BlogService;

/** The game blog, a screen of its own: posts from the blog service, paged without repeats, likes per user, a post's page. */
@RunWith(RobolectricTestRunner.class)
public class BlogActivityTest extends ChatServiceTestSupport {
    private BlogActivity blog;
    private RecyclerView list;

    @Before
    public void openBlog() throws Exception {
        // The current user id keys the like preference below, as reader-1blog_like_id.
        UserManager.getInstance().currentUserId = "reader-1";
        BlogService.reset();
        // Posts 3 to 25 are added, and the list shows the last one added first, so row 0 reads
        // Post 25.
        for (int i = 3; i <= 25; i++) BlogService.addPost("Post " + i, "Text of post " + i);
        blog = Robolectric.buildActivity(BlogActivity.class, new Intent(game, BlogActivity.class)).setup().get();
        list = (RecyclerView) blog.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
    }

    private View row(int position) {
        // A fresh holder is created and bound on each call, so the returned view reflects the
        // adapter's data at that position whether or not the list has laid it out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }


    /** A finger drag over the refresh layout from one height to another. */
    private void drag(float fromY, float toY) {
        shadowOf(Looper.getMainLooper()).idle(); // the list has scrolled
        View swipe = blog.findViewById(R.id.swipe_refresh);
        long now = SystemClock.uptimeMillis();
        // All events share one timestamp. The move is split into four equal steps: 400 to 150, for
        // example, passes through 337.5, 275, 212.5 and 150.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int step = 1; step <= 4; step++)
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * step / 4, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void postsArePagedWithoutRepeatsAndAPullRefreshesFromTheTop() throws Exception {
        assertEquals("Game Blog", ((TextView) blog.findViewById(R.id.titleLabel)).getText().toString());
        assertEquals("Post 25", text(row(0), R.id.title));

        // A post added after the first page has loaded pushes every older post down one place, so
        // the next page must not start with a post already shown.
        BlogService.addPost("Breaking news", "A new post on top shifts the pages by one.");
        list.scrollToPosition(19);
        // An upward drag at the bottom loads the next page. Twenty-five distinct titles among 25
        // rows show that no post was repeated.
        drag(400, 150);
        waitUntil(() -> list.getAdapter().getItemCount() == 25);
        Set<String> titles = new HashSet<String>();
        for (int i = 0; i < 25; i++) titles.add(text(row(i), R.id.title));
        assertEquals(25, titles.size());

        list.scrollToPosition(0);
        // A downward drag at the top reloads from the start: the list drops back to 20 rows with
        // the new post first.
        drag(100, 400);
        waitUntil(() -> list.getAdapter().getItemCount() == 20 && text(row(0), R.id.title).equals("Breaking news"));
    }

    @Test
    public void aLikeIsKeptForItsUserAndAPostOpensItsPage() throws Exception {
        View first = row(0);
        int id = BlogService.posts.get(0).id;
        // The like is counted on the row, recorded in the post's likers and kept in the preference
        // set of reader-1 only.
        first.findViewById(R.id.like_button).performClick();
        waitUntil(() -> text(first, R.id.like_text).equals("1"));
        assertTrue(BlogService.posts.get(0).likers.contains("reader-1"));
        assertTrue(SharePreferenceUtil.getSharePreferenceSet(blog, "reader-1blog_like_id", new HashSet<String>()).contains(String.valueOf(id)));
        assertTrue(SharePreferenceUtil.getSharePreferenceSet(blog, "reader-2blog_like_id", new HashSet<String>()).isEmpty());

        // Clicking the row starts BlogContentActivity. The intent is replayed to build that page,
        // which shows the same title and like count and loads the post's URL ending in its id.
        first.performClick();
        Intent open = shadowOf(blog).getNextStartedActivity();
        assertEquals(BlogContentActivity.class.getName(), open.getComponent().getClassName());
        BlogContentActivity page = Robolectric.buildActivity(BlogContentActivity.class, open).setup().get();
        assertEquals("Post 25", ((TextView) page.findViewById(R.id.titleLabel)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.like_text)).getText().toString());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith("http://news.example/ActivityCenter/weibo/info?appId=YOUR_APP_ID&wb_lang="));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("&wb_id=" + id));

        page.findViewById(R.id.like_button).performClick(); // liked already: the page takes it back
        waitUntil(() -> ((TextView) page.findViewById(R.id.like_text)).getText().toString().equals("0"));
        assertTrue(BlogService.posts.get(0).likers.isEmpty());
    }
}
