/*
 * Renders the content part of a MessageItemView row for a message built by BuildUpMessageHelper: a
 * title, a linkable body and an optional expiry tip. setMessageContent, called from the base
 * setMessage, loads the item into the per-view helper and asks once whether the message has
 * expired. From that flag it styles the title, body, backgrounds and tip through setMessageExpire.
 * A CountDownTimer can show the time left in the tip and restyle the view when it runs out;
 * stopCountDownTimer cancels it. Taps go through MessageClickWrap, so in choice mode they toggle
 * selection instead of running MessageClick.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v4.view.ViewCompat;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.ecg.chatui.data.model.impl.message.BuildUpMessage;
import com.dalrolio.ecg.chatui.helper.BuildUpMessageHelper;
import com.dalrolio.ecg.chatui.helper.MessageClick;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.utils.TimeUtils;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.BuildUpMessageItem;

public class MessageBuildUpItemView extends MessageItemView {

    private static final String TAG = "MessageBuildUpItemView";
    /**
     * One helper per view, reloaded with the current item on every bind; its answers about title,
     * colors and expiry refer to the last item set.
     */
    private BuildUpMessageHelper mHelper = new BuildUpMessageHelper();
    private View mContainer;
    private View mTitleContainer;
    private TextView mTitleView;

    private View mContentContainer;
    private TextView mContentView;

    private TextView mTipView;

    private CountDownTimer mTimer;

    public MessageBuildUpItemView(Context context) {
        super(context);
    }

    public MessageBuildUpItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageBuildUpItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mContainer = findViewById(R.id.ecg_chatui_chat_message_container);

        mTitleContainer = findViewById(R.id.ecg_chatui_chat_message_content_title_container);
        mTitleView = (TextView) findViewById(R.id.ecg_chatui_chat_message_content_title);

        mContentContainer = findViewById(R.id.ecg_chatui_chat_message_content_container);
        mContentView = (TextView) findViewById(R.id.ecg_chatui_chat_message_content);

        mTipView = (TextView) findViewById(R.id.ecg_chatui_chat_message_content_tip);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(BaseQuickAdapter adapter, BaseViewHolder holder, T item) {
        SDKLog.d(TAG, "setMessageContent");
        // Items that are not BuildUpMessageItem, or whose message is not a BuildUpMessage, leave
        // these views as the previous bind left them.
        if (item == null || !(item instanceof BuildUpMessageItem)) {
            return;
        }

        BuildUpMessageItem messageItem = (BuildUpMessageItem) item;
        if (!(messageItem.getMessage() instanceof BuildUpMessage)) {
            return;
        }
        mHelper.setMessageItem(messageItem);

        // Expiry is read once, so the title, colors and tip in one bind all agree.
        boolean expire = mHelper.isExpire();
        mTitleView.setText(mHelper.getTitle(expire));

        // LinkMovementMethod lets ClickableSpans in the helper-built content respond to taps.
        mContentView.setMovementMethod(LinkMovementMethod.getInstance());
        mContentView.setText(mHelper.getContent(getContext(), mContentView, messageItem.getMessage()));

        setMessageExpire(adapter, holder, expire);

        MessageClick messageClick = new MessageClick(adapter, holder, this, messageItem.getMessage());
        MessageClickWrap clickWrap = new MessageClickWrap(adapter, holder, messageClick);

        mContainer.setOnClickListener(clickWrap);
        mContentView.setOnClickListener(clickWrap);

    }

    private void setMessageExpire(BaseQuickAdapter adapter, BaseViewHolder holder, boolean expire) {
        // The pair's first drawable styles the title area and its second the content area.
        Pair<Drawable, Drawable> background = mHelper.getBackground(getContext(), expire);
        ViewCompat.setBackground(mTitleContainer, background.first);
        ViewCompat.setBackground(mContentContainer, background.second);

        int color = mHelper.getTextColor(getContext(), expire);
        mTitleView.setTextColor(color);
        mContentView.setTextColor(color);

        // The tip shows only when the helper reports that this message supports expiry; otherwise
        // it is removed from the layout.
        if (mHelper.isSupportExpire()) {

            mTipView.setText(mHelper.getExpireTip(expire));
            mTipView.setVisibility(View.VISIBLE);

        } else {
            mTipView.setVisibility(View.GONE);
        }
    }

    private void startCountDownTimer(BaseQuickAdapter adapter, BaseViewHolder holder) {
        // The helper's duration is in seconds, so 3600 becomes 3600000 ms. Each tick, about once a
        // second, rewrites the tip as the time left in HH:mm:ss.
        long durationMs = mHelper.getExpireDuration() * 1000L;
        mTimer = new CountDownTimer(durationMs, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                mTipView.setText(TimeUtils.formatDuration(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // At zero the expiry is checked again rather than assumed, and the styling and tip
                // are reapplied from the answer.
                boolean expired = mHelper.isExpire();
                setMessageExpire(adapter, holder, expired);
            }
        };
        mTimer.start();
    }

    private void stopCountDownTimer() {
        // Does nothing when no timer was ever created.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

}
