/*
 * Supplies the emoji panel's pages to a ViewPager and builds each page as a new GridView of
 * ImageViews. The page count and the index of each page both depend on whether EmojiManager offers
 * recent emoji, which shifts every group page by one. Each cell loads its picture from a resource
 * or by URL through Glide, and passes taps and long presses to the two listeners given to the
 * constructor.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrolio.chatservice.emoj.EmojiManager;
import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.emoj.model.EmojiGroup;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;

import java.util.ArrayList;
import java.util.List;

/** The emoji panel's pages: the recent emoji (when offered), then one grid per emoji group. */
public class EmojiPagerAdapter extends PagerAdapter {
    private final OnEmojiClickListener clickListener;
    private final OnEmojiLongClickListener longClickListener;
    private final EmojiManager emojiManager;

    public EmojiPagerAdapter(OnEmojiClickListener clickListener, OnEmojiLongClickListener longClickListener, EmojiManager emojiManager) {
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.emojiManager = emojiManager;
    }

    @Override
    public int getCount() {
        // With recent emoji offered and 3 groups this gives 4 pages; without them, 3.
        return (emojiManager.isSupportRecentEmoji() ? 1 : 0) + emojiManager.getEmojis().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = new GridView(container.getContext());
        // Uses the same flag as getCount, so positions and pages line up.
        int recent = emojiManager.isSupportRecentEmoji() ? 1 : 0;
        // With the recent page present, position 0 is the recent page with no group, and position
        // 2 maps to group index 1.
        EmojiGroup group = position < recent ? null : emojiManager.getEmojis().get(position - recent);
        // The recent page, and any group giving no positive column count, fall back to 7 columns.
        grid.setNumColumns(group == null || group.getColumnCount() <= 0 ? 7 : group.getColumnCount());
        final List<Emoji> emojis = new ArrayList<Emoji>();
        if (group != null) {
            for (Object emoji : group.getEmojis()) emojis.add((Emoji) emoji);
        } else if (emojiManager.getRecentEmoji() != null) {
            emojis.add(emojiManager.getRecentEmoji());
        }
        grid.setAdapter(new android.widget.BaseAdapter() {
            @Override
            public int getCount() {
                return emojis.size();
            }

            @Override
            public Object getItem(int i) {
                return emojis.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                // A new ImageView is made for every cell; convertView is not reused.
                final ImageView view = new ImageView(parent.getContext());
                final Emoji emoji = emojis.get(i);
                view.setContentDescription(emoji.getName());
                // A resource id is used ahead of a URL. With neither, the cell has no picture but
                // still answers taps.
                if (emoji.getResId() != 0) {
                    view.setImageResource(emoji.getResId());
                } else if (emoji.getUrl() != null) {
                    Glide.with(parent.getContext()).load(emoji.getUrl()).into(view);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onEmojiClick(view, emoji);
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longClickListener.onEmojiLongClick(view, emoji);
                        // Returning true keeps a long press from also counting as a tap.
                        return true;
                    }
                });
                return view;
            }
        });
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the grid itself, so the page key and its view are the same
        // object.
        return view == object;
    }
}
