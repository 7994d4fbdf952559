/*
 * Binds each receiver of a red package to a row: the item's title and content fill the name and
 * content views, and the item draws its own avatar.
 */
package com.dalrolio.ecg.chatui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IRedPackageFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/** The receivers of a red package: avatar, name, what they got and when. */
public class RedPackageDetailAdapter extends BaseQuickAdapter<IRedPackageFriendView, BaseViewHolder> {
    public RedPackageDetailAdapter() {
        super(R.layout.ecg_chatui_item_red_package_receiver);
    }

    @Override
    protected void convert(BaseViewHolder helper, IRedPackageFriendView item) {
        helper.setText(R.id.ecg_chatui_red_package_receiver_name, item.getTitle());
        helper.setText(R.id.ecg_chatui_red_package_receiver_content, item.getContent());
        // The view is cast to AvatarView, so the layout's view with this id must be one.
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
    }
}
