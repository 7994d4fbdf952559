/*
 * A skinnable layout that shows emoji groups as pages in a ViewPager, with a page indicator and a
 * row of tab buttons kept in step with the current page. After inflation, onFinishInflate finds
 * the child views, builds the pager adapter from the shared EmojiManager, creates one tab per page
 * and wires the click handlers. Page changes arrive through onPageSelected, which moves the
 * indicator and the tab selection. Tab clicks only set the pager's item, so selection state
 * changes in one place. Emoji clicks from the adapter are passed on to an optional host listener.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dalrolio.chatservice.emoj.EmojiManager;
import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiSubscribeListener;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatLinearLayout;

public class EmojiPanel extends SkinCompatLinearLayout implements ViewPager.OnPageChangeListener, OnEmojiClickListener, OnEmojiLongClickListener {

    private ViewPager emojiViewPager;
    private EmojiViewPagerIndicator emojiIndicatorView;
    private PagerAdapter emojiPagerAdapter;
    private LinearLayout emojiTabLayout;
    private ImageButton[] emojiTabs;
    private OnEmojiClickListener onEmojiClickListener;
    private OnEmojiLongClickListener onEmojiLongClickListener;
    private OnEmojiSubscribeListener onEmojiSubscribeListener;
    /**
     * Index of the tab currently shown as selected; -1 means none yet, which the bounds check in
     * onPageSelected relies on.
     */
    private int emojiTabLastSelectedIndex = -1;
    private ImageView emojiSubscribeView;

    private final EmojiManager emojiManager = EmojiManager.getInstance();

    public EmojiPanel(Context context) {
        this(context,null);
    }

    public EmojiPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public EmojiPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The inflated layout must contain all four child ids; findViewById returns null for a missing
     * one, and the calls below then throw a NullPointerException.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        emojiViewPager = findViewById(R.id.ecg_chatui_emoji_panel_pager_view);
        emojiIndicatorView = findViewById(R.id.ecg_chatui_emoji_panel_indicator_view);
        emojiTabLayout = findViewById(R.id.ecg_chatui_emoji_tab_layout);
        emojiSubscribeView = findViewById(R.id.ecg_chatui_emoji_panel_subscrib_btn);

        // Visibility is decided once here from the manager's flag, so later changes to that flag
        // do not show or hide the button.
        emojiSubscribeView.setVisibility(EmojiManager.getInstance().isSubscribeEnable() ? VISIBLE : GONE);
        emojiSubscribeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GameAction.showEmojSubscribActivity();
                if (onEmojiSubscribeListener != null) {
                    onEmojiSubscribeListener.onEmojiSubscribe();
                }
            }
        });

        emojiViewPager.addOnPageChangeListener(this);

        // The panel is passed as both click and long-click listener, so emoji events from the
        // pages come back through onEmojiClick and onEmojiLongClick.
        emojiPagerAdapter = new EmojiPagerAdapter(this,this,emojiManager);
        emojiViewPager.setAdapter(emojiPagerAdapter);

        final int numPages = emojiPagerAdapter.getCount();
        emojiIndicatorView.init(numPages);
        emojiIndicatorView.selectTo(emojiViewPager.getCurrentItem());

        // The fill below relies on the adapter's page count equaling the number of emoji groups
        // plus one slot for recent emoji when that is supported.
        emojiTabs = new ImageButton[numPages];

        if(emojiManager.isSupportRecentEmoji()){
            emojiTabs[0] = inflateButton(getContext(), emojiManager.getRecentEmoji(), emojiTabLayout);
        }

        // Groups shift right by one when recent emoji take slot 0; with recent support and three
        // groups, recent is tab 0, groups are tabs 1 to 3, and numPages must be 4.
        int start = emojiManager.isSupportRecentEmoji() ? 1 : 0;
        for (int i = 0; i < emojiManager.getEmojis().size(); i++) {
            emojiTabs[i + start] = inflateButton(getContext(), emojiManager.getEmojis().get(i), emojiTabLayout);
        }

        // Recording the pager's current item lets onPageSelected clear this tab when another page
        // is chosen.
        emojiTabLastSelectedIndex = emojiViewPager.getCurrentItem();
        emojiTabs[emojiTabLastSelectedIndex].setSelected(true);

        // Runs after every button exists, so each listener captures a filled slot and its own page
        // index.
        handleOnClicks(emojiViewPager);
    }

    private void handleOnClicks(ViewPager emojisPager) {
        for (int i = 0; i < emojiTabs.length; i++) {
            emojiTabs[i].setOnClickListener(new EmojiTabsClickListener(emojisPager, i));
        }
    }

    /**
     * @return created imagebutton
     */
    private ImageButton inflateButton(Context context, Emoji emoji, ViewGroup rootView) {
        // Inflating with attachToRoot false takes layout params from the parent without attaching;
        // the button is added to the parent explicitly below.
        final ImageButton imageButton = (ImageButton) LayoutInflater.from(context).inflate(R.layout.ecg_chatui_emoji_tab_image_button, rootView, false);

        // A local resource id wins over a URL, and Glide is used only when the id is 0; with
        // neither, the tab shows no image.
        if(emoji.getResId()!=0){
            imageButton.setImageResource(emoji.getResId());
        }else if(!TextUtils.isEmpty(emoji.getUrl())){
            Glide.with(context).load(emoji.getUrl()).into(imageButton);
        }

        final int dimension = (int) SkinCompatResources.getDimension(context,R.dimen.ecg_chatui_chat_emoji_tab_padding);
        if(emoji.getType() == Emoji.Type.CHAT){
            // CHAT tabs get double padding via the shift; a dimension of 6 px gives 12 px on every
            // side.
            final int paddingChat = dimension << 1;
            imageButton.setPadding(paddingChat,paddingChat,paddingChat,paddingChat);
        }else{
            imageButton.setPadding(dimension, dimension, dimension, dimension);
        }
        imageButton.setContentDescription(emoji.getName());
        rootView.addView(imageButton);
        return imageButton;
    }

    public void setOnSubscribeListener(OnEmojiSubscribeListener listener){
        this.onEmojiSubscribeListener = listener;
    }

    public void setOnEmojiClickListener(OnEmojiClickListener onEmojiClickListener) {
        this.onEmojiClickListener = onEmojiClickListener;
    }

    public void setOnEmojiLongClickListener(OnEmojiLongClickListener onEmojiLongClickListener) {
        this.onEmojiLongClickListener = onEmojiLongClickListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The page position indexes emojiTabs directly, so every page needs a matching tab.
     */
    @Override
    public void onPageSelected(int position) {
        emojiIndicatorView.selectTo(position);
        if (emojiTabLastSelectedIndex != position) {
            if (emojiTabLastSelectedIndex >= 0 && emojiTabLastSelectedIndex < emojiTabs.length)
                emojiTabs[emojiTabLastSelectedIndex].setSelected(false);
            emojiTabs[position].setSelected(true);
            emojiTabLastSelectedIndex = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onEmojiClick(ImageView view, Emoji imageBean) {
        if (onEmojiClickListener != null) {
            onEmojiClickListener.onEmojiClick(view, imageBean);
        }
    }

    @Override
    public void onEmojiLongClick(ImageView view, Emoji bean) {

    }

    /**
     * Static and holding only the pager and a fixed index; setCurrentItem triggers onPageSelected,
     * which updates the tab and indicator.
     */
    static class EmojiTabsClickListener implements OnClickListener {
        private final ViewPager emojisPager;
        private final int position;

        EmojiTabsClickListener(ViewPager emojisPager, int position) {
            this.emojisPager = emojisPager;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            emojisPager.setCurrentItem(position);
        }
    }

}
