/*
 * Places the first inflated child between a hidden header and a hidden footer. A vertical drag is
 * taken over once it passes the touch slop, provided the target can scroll no further that way and
 * a listener for that direction is set. onInterceptTouchEvent picks the direction, and
 * onTouchEvent reports the distance to the listener. On a release past the trigger, onTouchEvent
 * shows the header or the footer and calls onRefresh or onLoadMore. The header or footer stays
 * shown until setRefreshing(false) or setLoadMore(false).
 */
package com.dalrolio.chatservice.view.blog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Pull down to refresh, push up to load more, around one scrolling child (the target): a drag
 * that starts where the target cannot scroll further is the layout's. Past the trigger distance,
 * letting go shows the header (refreshing) or the footer (loading more) until the caller clears it.
 */
public class SuperSwipeRefreshLayout extends LinearLayout {
    /**
     * The release distance in dp; at density 3 the trigger is 192 px.
     */
    private static final int TRIGGER_DP = 64;

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }

    private final FrameLayout header;
    private final FrameLayout footer;
    /**
     * The least finger travel that counts as a drag, so taps and small jitters stay with the
     * target.
     */
    private final int touchSlop;
    private final int trigger;
    private View target;
    private boolean targetScrollWithLayout;
    private OnPullRefreshListener pullListener;
    private OnPushLoadMoreListener pushListener;
    private float downY;
    /** 1 pulling down, -1 pushing up, 0 no drag of the layout's. */
    private int dragging;

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new FrameLayout(context);
        footer = new FrameLayout(context);
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converted to pixels once; the cast truncates, e.g. 64 dp at density 1.5 gives 96 px.
        trigger = (int) (TRIGGER_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the header is added at index 0, or child 0 would be the header; the
        // scrolling child is expected as the first child from XML.
        target = getChildAt(0);
        // With vertical orientation the order is header, target, footer.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHeaderViewBackgroundColor(int color) {
        header.setBackgroundColor(color);
    }

    public void setHeaderView(View view) {
        header.removeAllViews();
        header.addView(view);
    }

    public void setFooterView(View view) {
        footer.removeAllViews();
        footer.addView(view);
    }

    /** Whether the target follows the finger during a drag. */
    public void setTargetScrollWithLayout(boolean targetScrollWithLayout) {
        this.targetScrollWithLayout = targetScrollWithLayout;
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        pullListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        pushListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        header.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setLoadMore(boolean loadMore) {
        footer.setVisibility(loadMore ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragging == 0) {
            float dy = event.getY() - downY;
            // A pull down needs the target at its top (canScrollVertically(-1) false), and a push
            // up needs it at its bottom. E.g. with a slop of 24 px, a 30 px move down over a list
            // at its top, with a pull listener set, gives dragging 1.
            if (dy > touchSlop && pullListener != null && !target.canScrollVertically(-1)) dragging = 1;
            if (dy < -touchSlop && pushListener != null && !target.canScrollVertically(1)) dragging = -1;
        }
        // Returning true takes the rest of the gesture from the target; the following events go to
        // onTouchEvent.
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            // Claims the gesture when no child took the down, so the following moves arrive here.
            return true;
        }
        // For a gesture that came straight here without interception, a move can still start a
        // drag.
        if (dragging == 0) onInterceptTouchEvent(event);
        // The distance along the drag direction, never negative. E.g. a push up from downY 500 to
        // y 420 gives -1 * -80 = 80; moving back past the start gives 0.
        int distance = (int) Math.max(0, dragging * (event.getY() - downY));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragging != 0) {
            // Moves the target with the finger, down when pulling and up when pushing; the
            // translation is reset to 0 on release.
            if (targetScrollWithLayout) target.setTranslationY(dragging * distance);
            if (dragging > 0) {
                pullListener.onPullDistance(distance);
                // Tells the listener whether letting go now would trigger, so it can change its
                // hint.
                pullListener.onPullEnable(distance >= trigger);
            } else {
                pushListener.onPushDistance(distance);
                pushListener.onPushEnable(distance >= trigger);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            target.setTranslationY(0);
            // A cancel never triggers, even past the trigger distance.
            boolean release = event.getActionMasked() == MotionEvent.ACTION_UP && distance >= trigger;
            if (release && dragging > 0) {
                setRefreshing(true);
                pullListener.onRefresh();
            } else if (release && dragging < 0) {
                setLoadMore(true);
                pushListener.onLoadMore();
            }
            // Ends the drag, so the next gesture starts fresh.
            dragging = 0;
        }
        return true;
    }
}
