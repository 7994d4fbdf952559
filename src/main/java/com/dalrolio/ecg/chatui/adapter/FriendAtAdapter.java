/*
 * Feeds "@" suggestions to the chat input: refreshData stores a copy of the members, and the
 * filter keeps those whose name begins with the text after the last "@", then replaces the
 * adapter's items. Each row shows the member's name, and a chosen suggestion turns into that name.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.data.model.IFriend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The "@" suggestions of the chat input: the conversation's members whose name starts with what
 * follows the last "@" typed (all of them right after the "@").
 */
public class FriendAtAdapter extends ArrayAdapter<IFriend> {
    private final int textViewId;
    private List<IFriend> friends = new ArrayList<IFriend>();

    public FriendAtAdapter(Context context, int layoutRes, int textViewId) {
        super(context, layoutRes, textViewId);
        this.textViewId = textViewId;
    }

    public void refreshData(List<IFriend> friends) {
        // A copy, so later changes to the caller's list do not reach the filter; null gives an
        // empty list.
        this.friends = friends == null ? new ArrayList<IFriend>() : new ArrayList<IFriend>(friends);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ArrayAdapter row comes first; its text view is then set to the name.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(textViewId)).setText(getItem(position).getName());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                List<IFriend> found = new ArrayList<IFriend>();
                String typed = text == null ? "" : text.toString();
                // Only the last "@" counts: "hi @Al @bo" gives the prefix "bo", which matches
                // "Bob" but not "Al"; text without "@" suggests no one.
                int at = typed.lastIndexOf('@');
                if (at >= 0) {
                    String prefix = typed.substring(at + 1).toLowerCase(Locale.ROOT);
                    for (IFriend friend : friends) {
                        String name = friend.getName();
                        if (name != null && name.toLowerCase(Locale.ROOT).startsWith(prefix)) found.add(friend);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // Stops clear and addAll from each notifying; notifyDataSetChanged then notifies
                // once and turns notify-on-change back on.
                setNotifyOnChange(false);
                clear();
                addAll((List<IFriend>) results.values);
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object friend) {
                return ((IFriend) friend).getName();
            }
        };
    }
}
