/*
 * Draws each row straight from the channel's render list, using the position as item id, so a
 * redraw after notifyDataSetChanged shows the list as it is at that moment. Rows are recycled:
 * getView reuses the convert view and its holder and sets every field on each call, because a
 * reused row still carries the previous message's text, colour and visibility.
 */
package com.dalrolio.chatservice.view;

import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.model.viewholder.HashMapViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of a channel's render data: sender name and text (a universal-format message styled and
 * clickable), a time header where the channel asks for one, and the player's own messages on the
 * right in their own colour. Each row keeps its views in a HashMapViewHolder.
 */
public class MessagesAdapter extends BaseAdapter {
    private static final int SELF_BUBBLE_COLOR = 0xFF3D5A2E;
    private static final int OTHER_BUBBLE_COLOR = 0xFF2B2420;

    private final ChatChannel chatChannel;

    public MessagesAdapter(ChatChannel chatChannel) {
        this.chatChannel = chatChannel;
    }

    @Override
    public int getCount() {
        // Read from the channel on every call, so the count follows the render list without
        // keeping a copy.
        return chatChannel.getRenderList().size();
    }

    @Override
    public MsgItem getItem(int position) {
        return chatChannel.getRenderList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated against the parent without attaching it, so the list view adds the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.cs__chat_msg_item, parent, false);
        MsgItem item = getItem(position);
        // A recycled row normally already holds its holder; a fresh row gets a new one.
        HashMapViewHolder holder = row.getTag() instanceof HashMapViewHolder ? (HashMapViewHolder) row.getTag() : new HashMapViewHolder();
        row.setTag(holder);
        TextView timeLabel = (TextView) holder.findViewById(row, R.id.timeLabel);
        TextView nameLabel = (TextView) holder.findViewById(row, R.id.nameLabel);
        TextView messageText = (TextView) holder.findViewById(row, R.id.messageText);
        LinearLayout messageBubble = (LinearLayout) holder.findViewById(row, R.id.messageBubble);
        if (chatChannel.isTimeNeedShow(position)) {
            timeLabel.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    .format(new Date(item.createTime * 1000L)));
            timeLabel.setVisibility(View.VISIBLE);
        } else {
            timeLabel.setVisibility(View.GONE);
        }
        // The user list holds the latest name of the sender; the message's own name is the fallback.
        UserInfo user = item.uid != null ? UserManager.getInstance().getUser(item.uid) : null;
        // An empty stored name also falls back to the message's own name.
        nameLabel.setText(user != null && user.userName != null && !user.userName.isEmpty() ? user.userName : item.name);
        boolean common = CommonMessageHelper.isCommonMessage(item);
        messageText.setText(common ? CommonMessageHelper.getMessageSpan(item) : item.msg);
        // Link movement is set only for universal-format text, so its spans can be clicked; plain
        // text clears it because the row may be recycled.
        messageText.setMovementMethod(common ? LinkMovementMethod.getInstance() : null);
        boolean self = item.isSelfMsg();
        ((LinearLayout) row).setGravity(self ? Gravity.END : Gravity.START);
        // Both branches set a colour, so a recycled row never keeps the previous sender's bubble
        // colour.
        messageBubble.setBackgroundColor(self ? SELF_BUBBLE_COLOR : OTHER_BUBBLE_COLOR);
        return row;
    }
}
