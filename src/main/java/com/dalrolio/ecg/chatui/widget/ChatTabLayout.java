/*
 * Extends the design library's TabLayout with tabs built from a custom item layout holding a
 * title, a dot and a count. setTitle creates the missing tabs and retitles the existing ones. Each
 * setIndicate overload hides the other's tip, so after either call at most one of the two is
 * visible. tip, both setIndicate overloads and setTabSelect read a tab's custom view, so they need
 * tabs made by setTitle.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.lib.R;

/** The chat's tabs: each a title with a tip beside it, a dot or a count. */
public class ChatTabLayout extends TabLayout {
    public ChatTabLayout(Context context) {
        super(context);
    }

    public ChatTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The tabs, one a title (the titles of the tabs there already change). */
    public void setTitle(String[] titles) {
        // Tab i is reused when it exists, and tabs at or past titles.length keep their current
        // titles. For example, with three tabs and two titles, tabs 0 and 1 are retitled and tab 2
        // is untouched.
        for (int i = 0; i < titles.length; i++) {
            Tab tab = getTabAt(i);
            if (tab == null) {
                tab = newTab().setCustomView(LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_tab_item, this, false));
                // Tabs are added unselected, so building them does not select one.
                addTab(tab, false);
            }
            ((TextView) tab.getCustomView().findViewById(R.id.ecg_chatui_tab_title)).setText(titles[i]);
        }
    }

    /** The tab's dot. */
    public void setIndicate(int position, boolean show) {
        tip(position, R.id.ecg_chatui_tab_dot).setVisibility(show ? VISIBLE : GONE);
        tip(position, R.id.ecg_chatui_tab_count).setVisibility(GONE);
    }

    /** The tab's count. */
    public void setIndicate(int position, String count, boolean show) {
        TextView view = (TextView) tip(position, R.id.ecg_chatui_tab_count);
        view.setText(count);
        view.setVisibility(show ? VISIBLE : GONE);
        tip(position, R.id.ecg_chatui_tab_dot).setVisibility(GONE);
    }

    /**
     * The position must name an existing tab with the custom item view, since getTabAt's result
     * and the custom view are used without a null check.
     */
    private View tip(int position, int id) {
        return getTabAt(position).getCustomView().findViewById(id);
    }

    /**
     * A null tab is ignored. Passing false does not deselect the tab in the layout; it only clears
     * the selected state of its custom view.
     */
    public void setTabSelect(Tab tab, boolean select) {
        if (tab == null) return;
        if (select) tab.select();
        tab.getCustomView().setSelected(select);
    }
}
