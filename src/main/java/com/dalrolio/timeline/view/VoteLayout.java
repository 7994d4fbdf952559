/*
 * Shows a pair of vote controls for a CommentItem: an up-vote and a down-vote, each an icon with a
 * count, in two equal-weight cells. update(item) stores the item, then reads the current vote
 * state for its id from CommentManager and swaps the icons to match. It also writes the item's
 * counts. A click reports the state before the click to the Listener, then re-runs the same
 * refresh, so the views show whatever CommentManager and the item hold once the listener returns.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolio.chatservice.util.VibratorHelper;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.CommentManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.utils.DensityUtil;

public class VoteLayout extends LinearLayout {

    private TextView mUpVoteView;
    private TextView mDownVoteView;
    private CommentItem mItem;
    private boolean mUpVoteState;
    private boolean mDownVoteState;
    private Listener mListener;
    private static final String TAG = "VoteLayout";

    public VoteLayout(Context context) {
        super(context);
        init(context);
    }

    public VoteLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoteLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors build the same views. Both cells get weight 1 and wrap_content width,
     * so they split the spare width evenly.
     */
    private void init(Context context) {
        setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout upvoteLayout = new FrameLayout(context);
        LayoutParams upvoteLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        upvoteLayoutParams.weight = 1;
        addView(upvoteLayout, upvoteLayoutParams);

        FrameLayout downvoteLayout = new FrameLayout(context);
        LayoutParams downvoteLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        downvoteLayoutParams.weight = 1;
        addView(downvoteLayout, downvoteLayoutParams);

        int padding = DensityUtil.dip2px(context,8);
        Drawable upvoteDrawable = getResources().getDrawable(R.drawable.like);
        Drawable downVoteDrawable = getResources().getDrawable(R.drawable.unvote);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mUpVoteView = new TextView(context);
        mUpVoteView.setCompoundDrawablesWithIntrinsicBounds(upvoteDrawable, null, null, null);
        mUpVoteView.setCompoundDrawablePadding(padding);
        mUpVoteView.setText("0");
        upvoteLayout.addView(mUpVoteView, layoutParams);
        mUpVoteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, the click still refreshes the views, but the vibration is
                // skipped.
                if(mListener != null) {
                    VibratorHelper.feedbackWithType();
                    mListener.onUpVoteClick(mUpVoteState);
                }
                update();
            }
        });

        mDownVoteView = new TextView(context);
        mDownVoteView.setCompoundDrawablesWithIntrinsicBounds(downVoteDrawable, null, null, null);
        mDownVoteView.setCompoundDrawablePadding(padding);
        mDownVoteView.setText("0");
        downvoteLayout.addView(mDownVoteView, layoutParams);
        mDownVoteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    VibratorHelper.feedbackWithType();
                    mListener.onDownVoteClick(mDownVoteState);
                }
                update();
            }
        });
    }

    /**
     * Without an item or with an empty id, it returns early, so the states and icons stay as they
     * were. The counts are still updated separately in updateText.
     */
    private void updateState() {
        if(mItem == null || TextUtils.isEmpty(mItem.getId())) {
            return;
        }

        mUpVoteState = CommentManager.isUpVote(getContext(), mItem.getId());
        mDownVoteState = CommentManager.isDownVote(getContext(), mItem.getId());

        Drawable upvoteDrawable = getResources().getDrawable(getUpVoteId());
        mUpVoteView.setCompoundDrawablesWithIntrinsicBounds(upvoteDrawable, null, null, null);

        Drawable downVoteDrawable = getResources().getDrawable(getDownVoteId());
        mDownVoteView.setCompoundDrawablesWithIntrinsicBounds(downVoteDrawable, null, null, null);
    }

    private void updateText() {
        if(mItem == null) {
            return;
        }
        mUpVoteView.setText(String.valueOf(mItem.getUpvoteCount()));
        mDownVoteView.setText(String.valueOf(mItem.getDownvoteCount()));
    }

    /**
     * A true up-vote state selects the filled icon, and false selects the default one.
     */
    private int getUpVoteId() {
        return mUpVoteState ? R.drawable.haslike : R.drawable.like;
    }

    private int getDownVoteId() {
        return mDownVoteState ? R.drawable.hasunvote : R.drawable.unvote;
    }

    /**
     * A null item is ignored, and the previously shown item stays.
     */
    public void update(CommentItem item) {
        if(item == null) {
            return;
        }
        mItem = item;
        update();
    }

    private void update() {
        updateState();
        updateText();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * before is the vote state read at the last refresh, so the implementer can tell a new vote
     * from one being withdrawn.
     */
    public interface Listener {
        void onUpVoteClick(boolean before);
        void onDownVoteClick(boolean before);
    }
}
