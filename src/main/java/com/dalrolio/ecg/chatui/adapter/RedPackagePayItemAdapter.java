/*
 * A plain list adapter over the red packets on sale, showing each one's gold and price; rows are
 * inflated once and reused through convertView.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.mamager.model.RedPackagePayItem;
import com.dalrolio.ecg.chatui.lib.R;

import java.util.List;

/** The red packets on sale: the gold each holds and its price. */
public class RedPackagePayItemAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<RedPackagePayItem> mItems;

    public RedPackagePayItemAdapter(Context context, List<RedPackagePayItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list gives no rows rather than failing.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public RedPackagePayItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.ecg_chatui_item_red_package_pay, parent, false);
        RedPackagePayItem item = getItem(position);
        ((TextView) view.findViewById(R.id.red_package_pay_item_gold)).setText(String.valueOf(item.getPacketGold()));
        ((TextView) view.findViewById(R.id.red_package_pay_item_price)).setText(item.getPrice());
        return view;
    }
}
