/*
 * Hosts two scrolling horn banners, one driven with channel type 0 and one with channel type 7,
 * and shows at most one of them at a time. Messages arrive either through init, which pulls the
 * next queued text for a channel from the ScrollTextManager singleton, or through
 * showHornScrollText, and both paths pass through showScrollText's filter. Each banner's close
 * button shuts its scroller down and sets a hide flag that keeps that banner gone for the rest of
 * this view's life, while new items are still handed to the manager.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.view.autoscroll.ScrollText;
import com.dalrolio.chatservice.view.autoscroll.ScrollTextManager;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.lib.R;

import skin.support.widget.SkinCompatFrameLayout;

public class ScrollView extends SkinCompatFrameLayout {
        private RelativeLayout mScrollLayout, mBattleScrollLayout;
    private ImageView mScrollCloseView, mBattleScrollCloseView;
    private TextView mScrollTitleView, mBattleScrollTitleView;
    private ScrollText mScrollContentView;
    private ScrollText mBattleScrollContentView;
    /**
     * Set only by the close buttons and never reset here, so one tap hides that banner for every
     * later message.
     */
    private boolean mScrollHide = false, mBattleScrollHide = false;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mScrollLayout = findViewById(R.id.horn_scroll_layout);
        mScrollCloseView = findViewById(R.id.horn_close_btn);
        mScrollTitleView = findViewById(R.id.horn_name);
        mScrollContentView = findViewById(R.id.horn_scroll_text);
        // Must match the 0 used for this scroller in showCountryScrollText and
        // hideCountryScrollText.
        mScrollContentView.setChannelType(0);
        mScrollCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCountryScrollText();
                mScrollHide = true;
            }
        });

        mBattleScrollLayout = findViewById(R.id.battle_horn_scroll_layout);
        mBattleScrollCloseView = findViewById(R.id.battle_horn_close_btn);
        mBattleScrollTitleView = findViewById(R.id.battle_horn_name);
        mBattleScrollContentView = findViewById(R.id.battle_horn_scroll_text);
        mBattleScrollContentView.setChannelType(7);
        mBattleScrollCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBattleScrollText();
                mBattleScrollHide = true;
            }
        });
    }


    /**
     * The raw type is normalized by WrapUtils first; if the result is neither 0 nor 7,
     * showScrollText hides both banners, and a null next item from the manager leaves them as they
     * were.
     */
    public void init(int channelType) {
        channelType = WrapUtils.wrapChannelType(channelType);
        MsgItem item = ScrollTextManager.getInstance().getNextText(channelType);
        showScrollText(item, channelType == 0, channelType == 7);
    }

    /**
     * Accepts any object and ignores null or non-MsgItem values; the item's own channelType picks
     * the banner, with no WrapUtils step.
     */
    public void showHornScrollText(Object obj) {
        if (obj == null || !(obj instanceof MsgItem)) {
            return;
        }

        showHornScrollTextInner((MsgItem) obj);
    }

    private void showHornScrollTextInner(MsgItem item) {
        int channelType = item.channelType;
        showScrollText(item, channelType == 0, channelType == 7);
    }

    private void showScrollText(MsgItem item, boolean isUnionScroll, boolean isBattleScroll) {
        if (!isUnionScroll && !isBattleScroll) {
            mScrollLayout.setVisibility(GONE);
            mBattleScrollLayout.setVisibility(GONE);
            return;
        }

        // By precedence this reads item == null || (not horn && not steal-failed && not common
        // horn): only those three kinds are shown, and other items leave both banners untouched.
        if (item == null || !item.isHornMessage() && !item.isStealFailedMessage() &&
                !CommonMessageHelper.isCommonHorn(item)) {
            return;
        }

        if (isUnionScroll) {
            showCountryScrollText(item);
        } else {
            showBattleScrollText(item);
        }
    }

    private void showCountryScrollText(MsgItem item) {
        // Showing one banner always hides the other, and a closed banner stays GONE even though
        // the manager is still given the item.
        mScrollLayout.setVisibility(mScrollHide ? GONE : VISIBLE);
        mBattleScrollLayout.setVisibility(GONE);
        ScrollTextManager.getInstance().showScrollText(item, mScrollContentView, mScrollTitleView, mScrollLayout, 0);
    }

    private void showBattleScrollText(MsgItem item) {
        mScrollLayout.setVisibility(GONE);
        mBattleScrollLayout.setVisibility(mBattleScrollHide ? GONE : VISIBLE);
        ScrollTextManager.getInstance().showScrollText(item, mBattleScrollContentView, mBattleScrollTitleView, mBattleScrollLayout, 7);
    }


    public void hideCountryScrollText() {
        ScrollTextManager.getInstance().shutDownScrollText(mScrollContentView, 0);
    }

    public void hideBattleScrollText() {
        ScrollTextManager.getInstance().shutDownScrollText(mBattleScrollContentView, 7);
    }

}
