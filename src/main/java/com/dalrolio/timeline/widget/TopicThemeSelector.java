/*
 * A horizontal row of tappable labels, one for each topic theme. setData rebuilds all the labels.
 * Each label's click handler marks that label through select and then passes its theme to the
 * listener. clearSelect unmarks every label. The items list mirrors the child views so that select
 * can walk them. The listener is read at click time, so it can be set before or after setData.
 */
package com.dalrolio.timeline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolio.chatservice.util.ScaleUtil;
import com.dalrolio.timeline.model.TopicTheme;
import com.dalrolio.timeline.utils.SpanHelper;

import java.util.ArrayList;
import java.util.List;

/** A row of topic themes; a tap selects one (shown marked) and tells the listener. */
public class TopicThemeSelector extends LinearLayout {
    public interface OnThemeSelectListener {
        void onSelect(TopicTheme theme);
    }

    private final List<TextView> items = new ArrayList<TextView>();
    private OnThemeSelectListener listener;

    public TopicThemeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setThemeSelectListener(OnThemeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Old views and entries are cleared first, so a second call replaces the row rather than
     * adding to it. The list must not be null, because the loop walks it directly.
     */
    public void setData(List<TopicTheme> themes) {
        removeAllViews();
        items.clear();
        int padding = ScaleUtil.dip2px(getContext(), 6);
        for (final TopicTheme theme : themes) {
            final TextView item = new TextView(getContext());
            item.setText(SpanHelper.getTextSpan(theme));
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is marked before the callback runs, so the listener already sees
                    // the new selection. Tapping the selected label again keeps it selected.
                    select(item);
                    if (listener != null) listener.onSelect(theme);
                }
            });
            items.add(item);
            addView(item);
        }
    }

    public void clearSelect() {
        select(null);
    }

    /**
     * Matches by identity, so passing null matches no label and unmarks them all. The match gets
     * the highlight background, and every other label gets color 0.
     */
    private void select(TextView selected) {
        for (TextView item : items) {
            item.setSelected(item == selected);
            item.setBackgroundColor(item == selected ? 0xFFFFE082 : 0);
        }
    }
}
