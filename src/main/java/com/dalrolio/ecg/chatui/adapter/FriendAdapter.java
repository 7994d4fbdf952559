/*
 * Shows players by name and marks as selected those whose ids are in the chosen set, which starts
 * from the preselected map's keys. setNewData keeps the full list for the name filter, which swaps
 * the displayed list; choiceItem toggles a player's id and getChoiceList returns the ids in the
 * order they were first chosen.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.widget.Filter;
import android.widget.Filterable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Players to choose from (the preselected ones chosen), filtered by name. */
public class FriendAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> implements Filterable {
    /**
     * Ids, not rows, so choices survive filtering and new data; the linked set keeps insertion
     * order and drops duplicates.
     */
    private final Set<String> chosen = new LinkedHashSet<String>();
    private List<IFriendView> all = new ArrayList<IFriendView>();

    public FriendAdapter(Map<String, String> preselected) {
        super(R.layout.ecg_chatui_item_friend);
        chosen.addAll(preselected.keySet());
    }

    @Override
    protected void convert(BaseViewHolder helper, IFriendView item) {
        helper.setText(R.id.ecg_chatui_friend_name, item.getFriend().getName());
        helper.itemView.setSelected(chosen.contains(item.getFriend().getFriendId()));
    }

    @Override
    public void setNewData(List<IFriendView> data) {
        // The displayed list is a copy, so the filter replacing it never touches the full list it
        // searches.
        all = data == null ? new ArrayList<IFriendView>() : data;
        super.setNewData(new ArrayList<IFriendView>(all));
    }

    public boolean isChoiceMode() {
        return true;
    }

    public void choiceItem(int position) {
        String id = getItem(position).getFriend().getFriendId();
        // remove returns false when the id was not chosen, and then it is added, which makes a
        // toggle.
        if (!chosen.remove(id)) chosen.add(id);
        notifyItemChanged(position);
    }

    public ArrayList<String> getChoiceList() {
        return new ArrayList<String>(chosen);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                List<IFriendView> found = new ArrayList<IFriendView>();
                for (IFriendView friend : all) {
                    String name = friend.getFriend().getName();
                    // A null text keeps everyone; otherwise a case-insensitive substring match, so
                    // "al" finds "Kalle", an empty text finds every named player, and nameless
                    // players are left out.
                    if (text == null || name != null && name.toLowerCase().contains(text.toString().toLowerCase())) {
                        found.add(friend);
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
                mData = (List<IFriendView>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
