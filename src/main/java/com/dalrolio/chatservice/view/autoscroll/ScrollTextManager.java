package com.dalrolio.chatservice.view.autoscroll;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;

import java.util.List;

/** The horn banners: the newest horn of a channel (kingdom 0, battle 7) runs in its banner until it is closed. */
public class ScrollTextManager {
    private static final ScrollTextManager instance = new ScrollTextManager();

    public static ScrollTextManager getInstance() {
        return instance;
    }

    /** The channel's newest horn (or steal-failed notice), or null. */
    public MsgItem getNextText(int channelType) {
        ChatChannel channel = ChannelManager.getInstance().getChannel(channelType);
        List<MsgItem> messages = channel == null ? null : channel.msgList;
        for (int i = messages == null ? -1 : messages.size() - 1; i >= 0; i--) {
            MsgItem item = messages.get(i);
            if (item.isHornMessage() || item.isStealFailedMessage()) return item;
        }
        return null;
    }

    public void showScrollText(MsgItem item, ScrollText scrollText, TextView titleView, RelativeLayout layout, int channelType) {
        titleView.setText(item.getName());
        scrollText.setText(item.msg);
        scrollText.setScrolling(layout.getVisibility() == View.VISIBLE);
    }

    /** The banner stops and closes. */
    public void shutDownScrollText(ScrollText scrollText, int channelType) {
        scrollText.setScrolling(false);
        ((View) scrollText.getParent()).setVisibility(View.GONE);
    }
}
