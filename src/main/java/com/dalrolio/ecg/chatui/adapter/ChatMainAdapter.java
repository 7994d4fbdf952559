/*
 * Supplies the main chat pager's pages and keeps a reference to each page once made, so the screen
 * can forward choice mode, keyboard queries and page switches to it. Pages are created by getItem,
 * recorded in instantiateItem and reached by position; calls for a page not yet made are ignored.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatTabFragment;
import com.dalrolio.ecg.chatui.fragment.ConversationListFragment;

/** The main chat screen's pages: country (with battle), alliance, custom (the conversation list). */
public class ChatMainAdapter extends FragmentPagerAdapter {
    private final BaseFragment[] pages;

    public ChatMainAdapter(FragmentManager fm, int count) {
        super(fm);
        // One slot per page; slots stay null until instantiateItem fills them.
        pages = new BaseFragment[count];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return ChatTabFragment.newInstance(1);
            case 1:
                return ChatFragment.newInstance(2);
            // Any position from 2 up gets a conversation list.
            default:
                return new ConversationListFragment();
        }
    }

    /** Keeps the page made or restored, so the screen's calls reach it. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may hand back a fragment restored by the FragmentManager without calling
        // getItem, so recording here covers both cases.
        Object page = super.instantiateItem(container, position);
        pages[position] = (BaseFragment) page;
        return page;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    public void onChoice(int position, boolean checked) {
        if (pages[position] != null) pages[position].onChoice(checked);
    }

    public boolean isSoftKeyBoardShow(int position) {
        return pages[position] != null && pages[position].isSoftKeyBoardShow();
    }

    /** The other pages close what they have open and keep their state. */
    public void onPageSelected(int position) {
        for (int i = 0; i < pages.length; i++) {
            if (i != position && pages[i] != null) {
                pages[i].hideExpandView();
                pages[i].recordState();
            }
        }
    }
}
